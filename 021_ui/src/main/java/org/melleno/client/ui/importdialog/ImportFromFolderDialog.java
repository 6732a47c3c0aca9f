/*
 * A folder picker with an import-specific title and message that opens at the given path; the
 * empty checkSubclass override lets SWT accept this DirectoryDialog subclass.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public final class ImportFromFolderDialog extends DirectoryDialog
{	
	public ImportFromFolderDialog( Shell parent, String initialPath )
	{
		super( parent );
		setText("Import from Folder...");
		setMessage( "Select a folder from which to import images. "
				+ "You will be presented with more options next." );
		setFilterPath(initialPath);
	}
	
	@Override
	protected final void checkSubclass()
	{
		// Override to disable subclass check
	}
}
