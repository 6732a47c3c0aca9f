package org.melleno.client.ui.update.manualinstall;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Shown at start-up, instead of the workbench, once an update has failed and could not be rolled
 * back: the program cannot run until the user installs it again.
 */
public class ManualInstallErrorUI
{
	private final Display display;

	public ManualInstallErrorUI(Display display)
	{
		this.display = display;
	}

	/**
	 * Tells the user and returns the exit code of the program.
	 */
	public int run()
	{
		Shell shell = new Shell(display);
		try
		{
			MessageDialog.openError(shell, "melleno Update Failed",
					"An update of melleno could not be completed, and melleno could not be returned to its previous version.\n\n"
							+ "Please install melleno again.");
		}
		finally
		{
			shell.dispose();
		}
		return PlatformUI.RETURN_OK;
	}
}
