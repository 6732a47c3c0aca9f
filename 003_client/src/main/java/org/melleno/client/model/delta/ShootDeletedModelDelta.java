/*
 * Model delta for a deleted shoot. It carries only the shoot id.
 */
package org.melleno.client.model.delta;

public class ShootDeletedModelDelta extends AbstractShootModelDelta {

	public ShootDeletedModelDelta(long shootId) {
		super(shootId);
	}

}
