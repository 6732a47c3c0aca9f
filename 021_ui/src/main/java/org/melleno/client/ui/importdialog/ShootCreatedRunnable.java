/*
 * Carries a model delta to ShootSelectionDialog.refreshShootNodes when run; onModelChanged creates
 * it only for shoot-created deltas and defers it through PGUI.asyncExec.
 */
package org.melleno.client.ui.importdialog;

import org.melleno.client.model.delta.IModelDelta;

final class ShootCreatedRunnable implements Runnable {

    private ShootSelectionDialog dialog;
    private final IModelDelta delta;

    ShootCreatedRunnable(ShootSelectionDialog dialog, IModelDelta modelDelta) {
        this.dialog = dialog;
        this.delta = modelDelta;
    }

    @Override
    public final void run() {
        this.dialog.refreshShootNodes(this.delta);
    }

}
