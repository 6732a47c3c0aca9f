/*
 * A Runnable that navigates the main UI to the library view of one shoot, identified by the id
 * given at construction.
 */
package org.melleno.client.ui.importdialog;

import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.library.navspec.LibraryShootNavSpec;

final class ShootNavigationTask implements Runnable
{
	private ImportNavCallback owner;
	private final Long shootId;
	
	ShootNavigationTask(ImportNavCallback owner, Long shootId)
	{
		this.shootId = shootId;
	}
	
	@Override
	public final void run()
	{
		// The stored shoot id is wrapped in a navigation spec and handed to the master controller.
		LibraryShootNavSpec libraryShootNavSpec = new LibraryShootNavSpec(this.shootId);
		PGUI.getInstance().getMasterController().navigateTo(libraryShootNavSpec);
	}
}
