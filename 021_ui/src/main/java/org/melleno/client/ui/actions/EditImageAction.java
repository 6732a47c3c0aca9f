/*
 * Opens the active image of the current thumbnail selection in the image viewer through the master
 * controller. The constructor subscribes the action to the window's selection service and leaves
 * it disabled. selectionChanged then enables it only for non-empty thumbnail selections, and
 * dispose unsubscribes it.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;

/**
 * <p>
 * A global action.
 * </p>
 */
public class EditImageAction extends Action implements ISelectionListener, IWorkbenchAction {

    public static final String ID = "org.melleno.client.ui.actions.EditImageAction";

    private IWorkbenchWindow window;

    /**
     * Creates an instance of this class
     */
    public EditImageAction(IWorkbenchWindow window) {
        this.window = window;
        // The id is used to refer to the action in a menu or toolbar
        setId(ID);
        // Associate the action with a pre-defined command, to allow key bindings.
        setActionDefinitionId(ID);
        setText("Open Photo");
        setToolTipText("Edit photo");

        // Starts disabled because no selection has been reported yet; selectionChanged enables it
        // once a non-empty thumbnail selection arrives.
        setEnabled(false);

        // This registration is undone only by dispose, which removes the listener from the same
        // window's selection service.
        window.getSelectionService().addSelectionListener(this);
    }

    public void run() {
        IWorkbenchPage activePage = window.getActivePage();
        if (activePage != null) {
            // The page's selection is read again here rather than taken from selectionChanged, so
            // any other selection type makes run do nothing.
            ISelection selection = activePage.getSelection();
            if (selection instanceof IThumbnailPartSelection) {
                IThumbnailPartSelection imageHandleSelection = (IThumbnailPartSelection) selection;
                if (imageHandleSelection != null) {
                    // Only the active handle is opened, even when several thumbnails are selected.
                    IImageHandle selectedImageHandle = imageHandleSelection.getActive();
                    if (selectedImageHandle != null) {
                        PGUI.getInstance().getMasterController().openImageViewer(selectedImageHandle);
                    }
                }
            }
        }
    }

    public void dispose() {
        window.getSelectionService().removeSelectionListener(this);
    }

    public void selectionChanged(IWorkbenchPart part, ISelection sel) {
        if (sel instanceof IThumbnailPartSelection) {
            // An empty thumbnail selection disables the action, and so does any other kind of
            // selection.
            setEnabled(!sel.isEmpty());
        } else {
            setEnabled(false);
        }
    }
}
