/*
 * Model delta for a shoot moved under another parent. It carries the shoot id and the new parent
 * id.
 */
package org.melleno.client.model.delta;

public class ShootMovedModelDelta extends AbstractShootModelDelta {

	private long newParentId;
	
	public ShootMovedModelDelta(long shootId, long newParentId) {
		super(shootId);
		this.newParentId = newParentId;
	}

	public long getNewParentId() {
		return newParentId;
	}
	
}
