package org.melleno.client.runtime;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Test only (the bundle target/test-classes, see ProgramStartTest): once the workbench has started, writes the
 * active perspective and the page's views (with "created" when the view part exists) to the file named by
 * -Dmelleno.startcheck, then closes the workbench as File > Quit does after its confirmation.
 */
public class StartCheck implements IStartup
{

	public void earlyStartup()
	{
		if (System.getProperty("melleno.startcheck") == null)
		{
			return;
		}
		final IWorkbench workbench = PlatformUI.getWorkbench();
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
				try
				{
					Writer writer = new OutputStreamWriter(new FileOutputStream(System.getProperty("melleno.startcheck")), "UTF-8");
					writer.write(out.toString());
					writer.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				workbench.close();
			}
		});
	}

}
