package org.melleno.client.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.jobs.DeleteShootsJob;
import org.melleno.client.ui.library.filter.providers.AbstractShootTreeNode;

/**
 * <p>
 * A global action.
 * </p>
 */
public class DeleteShootsAction extends Action implements IWorkbenchAction {

    public static final String ID = "org.melleno.client.ui.actions.DeleteShootsAction";

    private IWorkbenchWindow window;

    private TreeViewer treeViewer;

    /**
     * Creates an instance of this class
     */
    public DeleteShootsAction(IWorkbenchWindow window, TreeViewer treeViewer) {
        this.window = window;
        this.treeViewer = treeViewer;
        // The id is used to refer to the action in a menu or toolbar
        setId(ID);
        // Associate the action with a pre-defined command, to allow key bindings.
        setActionDefinitionId(ID);
        setText("Delete Album");
        setToolTipText("Delete selected album");
        setEnabled(true);
    }

    public void run() {
        showDeleteShootsDialog();
    }

    public void showDeleteShootsDialog() {
        IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
        if (selection == null || selection.isEmpty()) {
            return;
        }

        List<Long> shootIds = new ArrayList<Long>();
        Object[] selections = selection.toArray();
        for (Object selectionObj : selections) {
            if (selectionObj instanceof AbstractShootTreeNode) {
                AbstractShootTreeNode shootNode = (AbstractShootTreeNode) selectionObj;
                Long shootId = shootNode.getShootId();
                if (shootId != null) {
                    shootIds.add(shootId);
                }
            }
        }

        if (shootIds.isEmpty()) {
            return;
        }

        /*
         * Ask the user for confirmation!!! Warn about nesting. Mention that photos will not be deleted, only unassociated
         * with their shoots.
         */
        boolean userWantsToProceed = confirmDeleteShoots(shootIds.size());

        if (!userWantsToProceed) {
            return;
        }

        /*
         * Schedule the job to delete all of these shoots and their nested children.
         */
        DeleteShootsJob deleteShootsJob = new DeleteShootsJob(shootIds);
        deleteShootsJob.scheduleWithTracking();
    }

    /**
     * <p>
     * Pops up a dialog asking for a yes/no confirmation and returns whether the yes button was clicked.
     * </p>
     */
    private static boolean showYesNoDialog(Shell shell, String title, String msg) {
        MessageDialog dialog = new MessageDialog(shell, title, null, msg, MessageDialog.QUESTION,
                new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
        int i = dialog.open();
        if (i == 0) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     * Shows a confirmation dialog to the user that makes it abundantly clear that they are about to permanently delete
     * the given set of shoots. Provides the ability to cancel that deletion.
     * </p>
     */
    private boolean confirmDeleteShoots(int numShoots) {
        StringBuffer confirmMsg = new StringBuffer();
        confirmMsg.append("Are you sure you want to delete the ");
        if (numShoots > 1) {
            confirmMsg.append(numShoots);
            confirmMsg.append(" ");
        }
        confirmMsg.append("selected album");
        if (numShoots > 1) {
            confirmMsg.append("s");
        }
        confirmMsg.append(" and all of ");
        if (numShoots > 1) {
            confirmMsg.append("their ");
        } else {
            confirmMsg.append("its ");
        }
        confirmMsg.append("nested albums?\n");
        confirmMsg.append("\n");
        confirmMsg.append("Images in these albums will not be deleted but will no longer be in an album.");

        Shell shell = window.getShell();

        MessageDialog dialog = new MessageDialog(shell, "Delete Albums?", null, confirmMsg.toString(), MessageDialog.QUESTION,
                new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);

        int openResult = dialog.open();

        boolean userChoseDelete = false;
        if (openResult == 0) {
            userChoseDelete = true;
        }

        return userChoseDelete;
    }

    public void dispose() {
    }
}
