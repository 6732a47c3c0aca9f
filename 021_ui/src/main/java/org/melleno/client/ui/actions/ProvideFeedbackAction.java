/*
 * Workbench action that opens a fixed feedback link in a browser when run. It keeps no state, so
 * the window argument goes unused and dispose has nothing to release.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.melleno.client.ui.infrastructure.util.BrowserUtil;

public class ProvideFeedbackAction extends Action
  implements ActionFactory.IWorkbenchAction
{
  public static final String ID = "org.melleno.client.ui.actions.ProvideFeedbackAction";

  public ProvideFeedbackAction(IWorkbenchWindow window)
  {
    setId("org.melleno.client.ui.actions.ProvideFeedbackAction");

    setText("Share Feedback...");
    setToolTipText("Share feedback.");

    setEnabled(true);
  }

  public void run() {
    // BrowserUtil decides how and where the link opens.
    BrowserUtil.openLink("http://feedback.example");
  }

  public void dispose()
  {
  }
}
