/*
 * Fills the shoot tree's context menu each time it is about to show by delegating to
 * ShootSelectionDialog.addMenuItems for the current selection.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;

final class ShootMenuListener implements IMenuListener {

    private ShootSelectionDialog dialog;

    ShootMenuListener(ShootSelectionDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void menuAboutToShow(IMenuManager manager) {
        this.dialog.addMenuItems(manager);
    }

}
