/*
 * Runs a two-step import from the local disk. The folder dialog is seeded with the last import
 * path read from preferences, and the chosen folder is passed to the import dialog. Cancelling the
 * folder step ends the action. The icon is loaded once for the class, and dispose has nothing to
 * release.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.importdialog.ImportFromDiskDialog;
import org.melleno.client.ui.importdialog.ImportFromFolderDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Import from disk action
 * 
 */
public class ImportFromDiskAction extends Action implements IWorkbenchAction {

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Created once at class initialization through PGUI, so PGUI must be available before this
	 * class is first loaded; all instances share it.
	 */
	private static Image icon = PGUI.getInstance().createImage("/" + "import.png"); //$NON-NLS-1$

	/**
	 * The action id.
	 */
	public static final String ID = "org.melleno.client.ui.actions.ImportFromDiskAction"; //$NON-NLS-1$

	private IWorkbenchWindow window;

	/**
	 * Constructor
	 * 
	 * @param window
	 *            the window
	 */
	public ImportFromDiskAction(final IWorkbenchWindow window) {
		this.window = window;
		setId(ID);
		setActionDefinitionId(ID);
		setText("Import from Disk..."); //$NON-NLS-1$
		setToolTipText("Import images from disk"); //$NON-NLS-1$
		setImageDescriptor(ImageDescriptor.createFromImage(icon));
		setEnabled(true);
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		Shell shell = window.getShell();

		// A fresh preferences helper is created on each run, so the stored path is reread every
		// time.
		PGPreferencesHelper preferencesHelper = PGBootstrap.getInstance().createPreferencesHelper();
		// The stored path only sets the folder dialog's starting location.
		String lastFrompath = preferencesHelper.getString("org.melleno.client.import.LastImportFromPath"); //$NON-NLS-1$

		ImportFromFolderDialog fileFolderDialog = new ImportFromFolderDialog(shell, lastFrompath);
		// A null result means the folder dialog was cancelled.
		String fromPath = fileFolderDialog.open();
		if (fromPath == null) {
			return;
		}

		ImportFromDiskDialog dialog = new ImportFromDiskDialog(shell, fromPath);

		// The dialog's return value is not used; the import itself is left to the dialog.
		dialog.open();
	}

	@Override
	public void dispose() {
	}
}
