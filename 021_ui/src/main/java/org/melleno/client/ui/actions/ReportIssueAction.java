/*
 * Collects an issue report: run opens ReportIssueDialog, insists on a non-empty description, then
 * hands the description and contact email to a ReportIssueJob scheduled with tracking.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.jobs.ReportIssueJob;
import org.melleno.client.ui.dialogs.ReportIssueDialog;

/**
 * Bound to one workbench window, whose shell parents both dialogs.
 */
public class ReportIssueAction extends Action
  implements ActionFactory.IWorkbenchAction
{
  public static final String ID = "org.melleno.client.ui.actions.ReportIssueAction";

  private IWorkbenchWindow window;

  public ReportIssueAction(IWorkbenchWindow window)
  {
    this.window = window;
    setId(ID);

    setText("Report Issue...");
    setToolTipText("Report an issue.");

    setEnabled(true);
  }

  public void run() {
    ReportIssueDialog dialog = new ReportIssueDialog(window.getShell());
    // Cancelling the dialog sends nothing.
    if (dialog.open() != Window.OK) {
      return;
    }
    // An empty description only brings up an information box; the report dialog is not reopened
    // and nothing is sent.
    if (PGStringUtility.isEmptyString(dialog.getIssueDescription())) {
      MessageDialog.openInformation(window.getShell(), "Issue Report", "Please describe the problem you have encountered.");
      return;
    }

    ReportIssueJob job = new ReportIssueJob(dialog.getIssueDescription(), dialog.getContactEmail());
    job.scheduleWithTracking();
  }

  public void dispose()
  {
  }
}
