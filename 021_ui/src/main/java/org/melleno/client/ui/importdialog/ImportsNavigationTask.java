package org.melleno.client.ui.importdialog;

import java.util.Arrays;

import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.library.navspec.LibraryImportsNavSpec;

final class ImportsNavigationTask implements Runnable
{
	private ImportNavCallback owner;
	private final Long albumId;
	
	ImportsNavigationTask(ImportNavCallback owner, Long albumId)
	{
		this.albumId = albumId;
	}
	
	@Override
	public final void run()
	{

		// Check the preferences setting to see if the go-to import
		// behavior is suppressed
		PGPreferencesHelper helper = PGBootstrap.getInstance().createPreferencesHelper();
		boolean dontShowImportView = helper.getBoolean("org.melleno.client.import.DoNotShowImportOnJobLaunch");
		
		if( dontShowImportView )
		{
			// Jump out if don't show on launch is selected
			return;
		}
		
		LibraryImportsNavSpec libraryImportsNavSpec = 
			new LibraryImportsNavSpec(Arrays.asList(this.albumId));
		PGUI.getInstance().getMasterController().navigateTo( libraryImportsNavSpec );
	}
}
