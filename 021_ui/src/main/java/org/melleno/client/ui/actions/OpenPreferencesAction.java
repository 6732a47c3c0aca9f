/*
 * Workbench action that opens the workbench-wide preference dialog over its window, starting on a
 * general preferences page. The window is kept from construction until dispose clears it, and run
 * does nothing after that.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class OpenPreferencesAction extends Action
  implements ActionFactory.IWorkbenchAction
{
  public static final String ID = "org.melleno.client.ui.actions.OpenPreferencesAction";
  private IWorkbenchWindow window;

  public OpenPreferencesAction(IWorkbenchWindow window)
  {
    // A null window is refused here so that run always has a shell to parent the dialog.
    if (window == null) {
      throw new IllegalArgumentException();
    }
    this.window = window;
    setId("org.melleno.client.ui.actions.OpenPreferencesAction");
    // Sharing ID as the definition id lets a command or key binding trigger this action.
    setActionDefinitionId("org.melleno.client.ui.actions.OpenPreferencesAction");

    setText("Preferences...");
    setToolTipText("Shows the preferences.");

    setEnabled(true);
  }

  public void run() {
    // After dispose the window is null, so run quietly returns.
    if (this.window == null)
    {
      return;
    }

    PreferenceManager preferenceManager = PlatformUI.getWorkbench().getPreferenceManager();
    PreferenceDialog preferenceDialog = new PreferenceDialog(this.window.getShell(), preferenceManager);

    preferenceDialog.setMinimumPageSize(300, 100);

    preferenceDialog.setSelectedNode("org.melleno.client.ui.preferences.GeneralPreferencesPage");

    preferenceDialog.open();
  }

  public void dispose() {
    this.window = null;
  }
}
