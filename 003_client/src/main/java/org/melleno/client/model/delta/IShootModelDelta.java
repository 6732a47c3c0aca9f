package org.melleno.client.model.delta;

/**
 * An IShootModelDelta describes some change to the model that involves one shoot.
 */
public interface IShootModelDelta extends IModelDelta {

	public abstract long getShootId();
	
}
