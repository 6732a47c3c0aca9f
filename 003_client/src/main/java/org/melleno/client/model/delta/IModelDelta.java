package org.melleno.client.model.delta;

/**
 * IModelDeltas give details about changes to the model. The
 * persisted model doesn't store these details explicitly, it's
 * just that model methods can define the details of what they
 * change in an IModelDelta.
 */
public interface IModelDelta {
	
	// This is a marker for now
	
}
