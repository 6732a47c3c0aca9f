/*
 * Model delta for a newly created shoot. It carries the shoot id and a parent shoot id held as a
 * nullable Long.
 */
package org.melleno.client.model.delta;

public class ShootCreatedModelDelta extends AbstractShootModelDelta {

	private final Long parentShootId;
	
	public ShootCreatedModelDelta(long shootId, Long parentShootId) {
		super(shootId);
		this.parentShootId = parentShootId;
	}

	public Long getParentShootId() {
		return parentShootId;
	}
	
}
