/*
 * Runs ShootSelectionDialog.refreshAfterDelete, which refreshes the whole tree; onModelChanged
 * creates it for shoot-deleted deltas and defers it through PGUI.asyncExec.
 */
package org.melleno.client.ui.importdialog;

import org.melleno.client.model.delta.IModelDelta;

final class ShootDeletedRunnable implements Runnable {

    private ShootSelectionDialog dialog;
    private final IModelDelta delta;

    ShootDeletedRunnable(ShootSelectionDialog dialog, IModelDelta rawModelDelta) {
        this.dialog = dialog;
        this.delta = rawModelDelta;
    }

    @Override
    public final void run() {
        this.dialog.refreshAfterDelete();
    }

}
