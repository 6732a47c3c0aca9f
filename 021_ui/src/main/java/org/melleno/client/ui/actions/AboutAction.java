/*
 * Menu action bound to a workbench window: its text and tooltip both come from the Messages bundle
 * under the same key, and run opens an AboutDialog on the window's shell.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.melleno.client.ui.Messages;
import org.melleno.client.ui.dialogs.AboutDialog;

/**
 * Opens the "About" box (Help menu).
 */
public class AboutAction extends Action
  implements ActionFactory.IWorkbenchAction
{
  public static final String ID = "org.melleno.client.ui.actions.AboutAction";

  private IWorkbenchWindow window;

  public AboutAction(IWorkbenchWindow window)
  {
    this.window = window;
    setId(ID);

    setText(Messages.getString("AboutTitle"));
    setToolTipText(Messages.getString("AboutTitle"));

    setEnabled(true);
  }

  public void run() {
    new AboutDialog(window.getShell()).open();
  }

  /**
   * Nothing to release, since the action registers no listeners.
   */
  public void dispose()
  {
  }
}
