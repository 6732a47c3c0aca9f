package org.melleno.client.ui;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.melleno.client.ui.library.LibraryPerspective;
import org.melleno.client.ui.update.AutoUpdateListener;
import org.melleno.client.update.core.jobs.UpdateJob;

/**
 * The workbench advisor of the MelleNo application: opens the main window in the
 * Library perspective and, before the workbench closes, keeps the main window's
 * geometry and the state of the library screens for the next start. Once the
 * workbench is up, it checks the update sites for a newer version (UpdateJob).
 */
public class MelleNoWorkbenchAdvisor extends WorkbenchAdvisor
{

	private MelleNoWorkbenchWindowAdvisor windowAdvisor;

	@Override
	public String getInitialWindowPerspectiveId()
	{
		return LibraryPerspective.ID_PERSPECTIVE;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
	{
		windowAdvisor = new MelleNoWorkbenchWindowAdvisor(configurer);
		return windowAdvisor;
	}

	@Override
	public void postStartup()
	{
		UpdateJob updateJob = new UpdateJob();
		updateJob.addUpdateFinishedListener(new AutoUpdateListener());
		updateJob.schedule();
	}

	@Override
	public boolean preShutdown()
	{
		PGUI.getInstance().setShuttingDown(true);
		if (windowAdvisor != null)
		{
			windowAdvisor.saveShellGeometry();
		}
		PGUI.getInstance().getLibraryController().saveLibraryPerspectiveState();
		return super.preShutdown();
	}

}
