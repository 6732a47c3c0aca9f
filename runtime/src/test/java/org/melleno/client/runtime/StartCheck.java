package org.melleno.client.runtime;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.preferences.PGPreferencesConstants;
import org.melleno.client.ui.preferences.GeneralPreferencesPage;

/**
 * Test only (the bundle target/test-classes, see ProgramStartTest): once the workbench has started, writes the
 * active perspective and the page's views (with "created" when the view part exists) to the file named by
 * -Dmelleno.startcheck, and what File > Preferences > General shows and stores in its "Confirm quitting" box against
 * whether File > Quit then asks; then closes the workbench as File > Quit does after its confirmation.
 */
public class StartCheck implements IStartup
{

	public void earlyStartup()
	{
		// UpdateCheck is in the same bundle, and each acts only when its own property is set.
		if (System.getProperty("melleno.startcheck") == null)
		{
			return;
		}
		// the update check that each start runs (UpdateJob) ends first: cut short, it leaves the preferences half written
		Job[] jobs = Job.getJobManager().find(null);
		for (int i = 0; i < jobs.length; i++)
		{
			if (jobs[i].getClass().getSimpleName().equals("UpdateJob"))
			{
				try
				{
					jobs[i].join();
				}
				catch (InterruptedException e)
				{
					// An interrupted wait is printed and the check goes on.
					e.printStackTrace();
				}
			}
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
		// earlyStartup runs off the UI thread, so the widgets are read and built on the display
		// thread.
		workbench.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				StringBuilder out = new StringBuilder();
				IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getActivePage();
				out.append("perspective=").append(page.getPerspective().getId()).append('\n');
				IViewReference[] views = page.getViewReferences();
				for (int i = 0; i < views.length; i++)
				{
					out.append("view=").append(views[i].getId());
					out.append(views[i].getView(false) != null ? " created" : "").append('\n');
				}
				// A shell of its own hosts the page's controls; it is never opened and is disposed
				// below.
				Shell shell = new Shell(workbench.getDisplay());
				GeneralPreferencesPage general = new GeneralPreferencesPage();
				general.createControl(shell);
				// Found by its exact text; if the label changes, findButton gives null and the
				// next line throws.
				Button confirmQuitting = UpdateCheck.findButton(shell.getChildren(), "Confirm quitting melleno");
				out.append("confirm quitting: shown=").append(confirmQuitting.getSelection());
				// Unticked first, then ticked, so the stored value ends ticked.
				for (int ticked = 0; ticked < 2; ticked++)
				{
					confirmQuitting.setSelection(ticked == 1);
					general.performOk();
					// as QuitAction and MelleNoWorkbenchWindowAdvisor read it
					out.append(ticked == 1 ? ", ticked" : ", unticked").append(" quit asks=").append(
							PGBootstrap.getInstance().createPreferencesHelper().getBoolean(PGPreferencesConstants.ConfirmQuitting, true));
				}
				out.append('\n');
				shell.dispose();
				UpdateCheck.append(System.getProperty("melleno.startcheck"), out.toString());
				// Closing ends the program, and runProgram expects exit code 0.
				workbench.close();
			}
		});
	}

}
