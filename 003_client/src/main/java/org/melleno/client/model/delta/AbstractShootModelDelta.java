package org.melleno.client.model.delta;

/**
 * Convenience class for implementing an {@link IShootModelDelta}.
 */
public abstract class AbstractShootModelDelta implements IShootModelDelta {

	protected long shootId;

	public AbstractShootModelDelta(long shootId) {
		this.shootId = shootId;
	}
	
	@Override
	public long getShootId() {
		return shootId;
	}

}
