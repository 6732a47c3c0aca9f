/*
 * Lets the dialog's "Create New..." push button start shoot creation by running the dialog's
 * createShootAction whenever the button is selected.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CreateNewShootListener extends SelectionAdapter {

    private ShootSelectionDialog dialog;

    CreateNewShootListener(ShootSelectionDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void widgetSelected(SelectionEvent e) {
        this.dialog.createShootAction.run();
    }

}
