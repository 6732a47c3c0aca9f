package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.jobs.SequentialSchedulingRule;
import org.melleno.client.jobs.imports.BulkImportJob;
import org.melleno.client.ui.dialogs.BulkImportDialog;

/**
* The action used to invoke the bulk import dialog
*/
public class BulkImportAction extends Action implements IWorkbenchAction
{
	public static final String ID = "org.melleno.client.ui.actions.BulkImportAction";

	private IWorkbenchWindow window;
	
	/**
	 * Constructs the <code>BulkImportAction</code> to operate on the given workbench window.
	 * 
	 * @param window
	 *            the window to which this action will be bound
	 */
	public BulkImportAction(IWorkbenchWindow window)
	{
		this.window = window;
		setId(ID);
		setActionDefinitionId(ID);
		setText("Bulk Import...");
		setToolTipText("Bulk import images from disk");
		setEnabled(true);
	}

	public void run()
	{
		BulkImportDialog dialog = new BulkImportDialog(window.getShell());
		int returnCode = dialog.open();
		if (returnCode == BulkImportDialog.OK)
		{
			String topImportFolderPath = dialog.getImportFolderPath();
			BulkImportJob job = new BulkImportJob(topImportFolderPath);
			job.setRule(new SequentialSchedulingRule(job.getClass().toString()));
			job.scheduleWithTracking();
		}
	}

	public void dispose()
	{
	}
}
