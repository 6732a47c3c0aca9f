/*
 * Runs inside a model transaction to fetch a shoot's name by id. An unknown id logs a warning with
 * the nav spec and yields an empty string, so the toolbar title goes blank instead of failing.
 */
package org.melleno.client.ui.gallery.toolbar;

import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.ui.library.navspec.LibraryNavSpec;

/**
 * Transactional work piece used to look up the name of a shoot
 * by id.
 * 
 */
final class ShootNameQuery implements ITransactionalWorkTyped {
	private NavToolbarController controller;
	
	private final long shootId;
	
	private final LibraryNavSpec navSpec;

	ShootNameQuery(NavToolbarController controller, long shootId, LibraryNavSpec navSpec) {
		super();
		this.controller = controller;
		this.shootId = shootId;
		this.navSpec = navSpec;
	}

	private String lookupShootName(IModel model) {
		IShoot shoot = model.getShootManager().findShoot(shootId);
		String shootName;
		if (shoot != null) {
			shootName = shoot.getName();
		} else {
			controller.logger.warn("Couldn't find shoot with id [ {} ], nav spec {}.", shootId, navSpec);
			shootName = "";
		}
		
		return shootName;
	}
	
	public Object doInTransaction(IModel model) {
		return lookupShootName(model);
	}
}
