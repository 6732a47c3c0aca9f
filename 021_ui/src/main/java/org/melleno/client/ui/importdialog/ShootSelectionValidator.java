/*
 * Accepts a selection only when its first element is a real shoot node: a null or empty selection
 * and the root node both get an ERROR status, which the selection dialog uses to keep the OK
 * button disabled.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.melleno.client.ui.collectiontree.ShootTreeContentProvider;

final class ShootSelectionValidator implements ISelectionStatusValidator {

    private ShootSelectionDialog dialog;

    ShootSelectionValidator(ShootSelectionDialog dialog) {
    }

    @Override
    public final IStatus validate(Object[] selection) {
        // Both statuses are built fresh on each call and carry no message.
        IStatus errorStatus = new Status(IStatus.ERROR, "org.melleno.client.ui", null);
        IStatus ok = new Status(IStatus.OK, "org.melleno.client.ui", null);
        
        // With multiple selection off only selection[0] matters; for example {rootNode} gives
        // ERROR while any other single node gives OK.
        if (selection != null && selection.length > 0) {
        
            if (selection[0] == ShootTreeContentProvider.rootNode) {
                // The root node doesn't represent a real shoot,
                // so don't allow the user to choose it.
                return errorStatus;
            } else {
                return ok;
            }
            
        } else {
            return errorStatus;
        }
    }

}
