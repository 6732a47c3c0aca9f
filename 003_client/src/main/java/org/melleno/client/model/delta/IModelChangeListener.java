package org.melleno.client.model.delta;

public interface IModelChangeListener {

	/**
	 * Allow interested parties to react to model updates.
	 * @param delta
	 */
	public abstract void onModelChanged(IModelDelta delta);

}
