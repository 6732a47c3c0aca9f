package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.jobs.RevertImagesToOriginalJob;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;

/**
 * <p>
 * A global action that reverts the selected photos to their original state, dropping their edits. The
 * {@link RevertImagesToOriginalJob} does the work.
 * </p>
 */
public class RevertToOriginalImageAction extends Action implements ISelectionListener, IWorkbenchAction {

    public static final String ID = "org.melleno.client.ui.actions.RevertToOriginalImageAction";

    private IWorkbenchWindow window;

    public RevertToOriginalImageAction(IWorkbenchWindow window) {
        this.window = window;
        // The id is used to refer to the action in a menu or toolbar
        setId(ID);
        // Associate the action with a pre-defined command, to allow key bindings.
        setActionDefinitionId(ID);
        setText("Revert to Original");
        setToolTipText("Revert the selected photos to their original state");
        setEnabled(false);
        window.getSelectionService().addSelectionListener(this);
    }

    public void run() {
        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return;
        }

        ISelection selection = page.getSelection();
        if (!(selection instanceof IThumbnailPartSelection) || selection.isEmpty()) {
            return;
        }

        RevertImagesToOriginalJob job = new RevertImagesToOriginalJob(((IThumbnailPartSelection) selection).toList());
        job.scheduleWithTracking();
    }

    public void dispose() {
        window.getSelectionService().removeSelectionListener(this);
    }

    public void selectionChanged(IWorkbenchPart part, ISelection sel) {
        if (sel instanceof IThumbnailPartSelection) {
            setEnabled(!sel.isEmpty());
        } else {
            setEnabled(false);
        }
    }
}
