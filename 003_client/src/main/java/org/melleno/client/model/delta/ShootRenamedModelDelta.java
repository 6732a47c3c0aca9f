/*
 * Model delta for a renamed shoot. It carries only the shoot id.
 */
package org.melleno.client.model.delta;

public class ShootRenamedModelDelta extends AbstractShootModelDelta {

	public ShootRenamedModelDelta(long shootId) {
		super(shootId);
	}

}
