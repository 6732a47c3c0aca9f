package org.melleno.client.ui.gallery.toolbar;

/**
 * Worker that runs on the display thread to update
 * the nav toolbar's shoot name.
 * 
 */
final class NavTitleUpdater implements Runnable {
	
	private ShootRenameListener listener;
	
	private final String shootName;

	NavTitleUpdater(ShootRenameListener listener, String shootName) {
		super();
		this.listener = listener;
		this.shootName = shootName;
	}
	
	public final void run() {
		NavToolbar toolbar = NavToolbarController.getNavToolbar();
		toolbar.setTitle(shootName);
		
	}
}
