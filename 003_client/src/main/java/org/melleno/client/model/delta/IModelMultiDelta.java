package org.melleno.client.model.delta;

import java.util.List;

/**
 * An IModelMultiDelta is used to wrap a series of IModelDeltas
 * of the same type, and takes the type of the IModelDelta it
 * wraps as its type.
 */
public interface IModelMultiDelta<T> extends IModelDelta {

	/**
	 * @return The type of delta contained in this object.
	 */
	public abstract Class<T> getDeltaType();

	/**
	 * @return The list of deltas contained in this object.
	 */
	public abstract List<T> getDeltas();

}
