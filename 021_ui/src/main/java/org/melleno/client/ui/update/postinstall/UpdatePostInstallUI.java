/*
 * Runs the post-install update steps on a background thread while the UI thread shows a small
 * window with a status line and an indeterminate progress bar. The update thread reports each step
 * through the IUpdateStepListener callbacks, which set a shared failed flag and queue status text
 * onto the UI thread. When the thread ends, run shows an error dialog if anything failed and
 * always asks the platform to restart.
 */
package org.melleno.client.ui.update.postinstall;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.preferences.UpdatePreferences;
import org.melleno.client.update.core.IUpdateStepListener;
import org.melleno.client.update.core.UpdateController;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shown at start-up, instead of the workbench, while an installed update is finished: the
 * {@link UpdateController} copies the library database and brings it up to date (or rolls the
 * update back), then the program restarts.
 */
public class UpdatePostInstallUI implements IUpdateStepListener
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private final Display display;

	private Shell shell;

	private Label statusLabel;

	/**
	 * Volatile because it is set on the update thread and read in the UI event loop.
	 */
	private volatile boolean done;

	/**
	 * Set by a thrown exception or by any failure callback; read on the UI thread after the loop.
	 */
	private volatile boolean failed;

	public UpdatePostInstallUI(Display display)
	{
		this.display = display;
	}

	public boolean isUpdating()
	{
		UpdatePreferences updatePreferences = new UpdatePreferences(PGBootstrap.getInstance().createPreferencesHelper());
		return updatePreferences.isUpdateInProgress();
	}

	/**
	 * Runs the update steps while showing their progress; returns the exit code of the program.
	 */
	public int run()
	{
		// The shell and label must exist before the thread starts, since callbacks may update the
		// label at once.
		createShell();

		Thread updateThread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					new UpdateController(UpdatePostInstallUI.this).doUpdateSteps();
				}
				catch (Exception e)
				{
					failed = true;
					logger.error("Update failed. Cause: " + e, e);
				}
				finally
				{
					// Set in finally so the loop ends on both success and failure.
					done = true;
					// Wakes the UI thread from display.sleep(); otherwise it could keep sleeping
					// until some other event arrived.
					display.wake();
				}
			}
		}, "melleno update");
		updateThread.start();

		// Keeps dispatching events, including queued status updates, until the update thread
		// finishes.
		while (!done)
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}

		if (failed)
		{
			MessageDialog.openError(shell, "melleno Update",
					"The update of melleno could not be completed. melleno will restart with its previous version.");
		}
		shell.dispose();

		// The program restarts even after a failure, with the error dialog shown first.
		return PlatformUI.RETURN_RESTART;
	}

	private void createShell()
	{
		// Title and border only, so the window has no close button.
		shell = new Shell(display, SWT.TITLE | SWT.BORDER);
		shell.setText("melleno Update");
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 12;
		layout.marginHeight = 12;
		shell.setLayout(layout);

		statusLabel = new Label(shell, SWT.NONE);
		statusLabel.setText("Finishing the update of melleno...");
		statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		ProgressBar progressBar = new ProgressBar(shell, SWT.INDETERMINATE);
		GridData progressData = new GridData(GridData.FILL_HORIZONTAL);
		progressData.widthHint = 360;
		progressBar.setLayoutData(progressData);

		shell.pack();
		shell.open();
	}

	private void showStatus(final String text)
	{
		// The callbacks come from the update thread, so the label change is queued onto the UI
		// thread.
		display.asyncExec(new Runnable()
		{
			public void run()
			{
				// A queued update can run after run() has disposed the shell; the check skips it
				// then.
				if (!statusLabel.isDisposed())
				{
					statusLabel.setText(text);
				}
			}
		});
	}

	public IProgressMonitor getUpdateDatabaseProgressMonitor()
	{
		// Both monitors are null, so the steps get no progress monitor from this window.
		return null;
	}

	public IProgressMonitor getBackupDatabaseProgressMonitor()
	{
		return null;
	}

	public void onCopyDatabaseStart()
	{
		showStatus("Backing up your library...");
	}

	public void onCopyDatabaseSuccess()
	{
		showStatus("Library backed up.");
	}

	public void onCopyDatabaseFailure(Exception exception)
	{
		failed = true;
		showStatus("Failed to back up your library.");
	}

	public void onUpdateDatabaseStart()
	{
		showStatus("Updating your library...");
	}

	public void onUpdateDatabaseSuccess()
	{
		showStatus("Library updated.");
	}

	public void onUpdateDatabaseFailure(Exception exception)
	{
		failed = true;
		showStatus("Failed to update your library.");
	}

	public void onRollbackFeatureVersionsFailure(Exception exception)
	{
		failed = true;
		showStatus("Failed to restore the previous version of melleno.");
	}

	public void onExit()
	{
	}
}
