package org.melleno.client.ui.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.jobs.RemoveOrDeleteImagesJob;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.imagebrowser.ImageBrowserController;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;

/**
 * <p>
 * A global action that allows the user to remove or delete the images that are currently selected, as long as they have
 * at least one Thumbnail selected. This action finds all of the selected {@link IImageHandle} instances and hands them
 * over for removal or deletion. Note that this action is a little confusing because it allows the user to remove
 * <i>or</i> delete. Removal only takes the images out of the library and does not touch the files on disk; it is "soft
 * deletion". Deleting is a "hard" delete: an actual, permanent delete that goes to disk and deletes files
 * irrecoverably.
 * </p>
 * <p>
 * Actually removing or deleting photos is a long running operation, and that is handled by the
 * {@link RemoveOrDeleteImagesJob} instance. It does not happen inside this class.
 * </p>
 */
public class DeleteImagesAction extends Action implements ISelectionListener, IWorkbenchAction {

    public static final String ID = "org.melleno.client.ui.actions.DeleteImagesAction";

    private IWorkbenchWindow window;

    public DeleteImagesAction(IWorkbenchWindow window) {
        this.window = window;
        // The id is used to refer to the action in a menu or toolbar
        setId(ID);
        // Associate the action with a pre-defined command, to allow key bindings.
        setActionDefinitionId(ID);
        setText("Delete");
        setToolTipText("Delete the currently selected photos");
        setEnabled(false);
        window.getSelectionService().addSelectionListener(this);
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
     * Returns the string "photo" or "photos" depending on the size of the list. The goal is to grammatically compose a
     * sentence like <tt>delete 1 photo</tt> or <tt>delete 4 photos</tt>.
     * </p>
     */
    private static String getItemNoun(final List<IImageHandle> imageHandles) {
        String itemNoun = "photo";
        if (imageHandles.size() > 1) {
            itemNoun += "s";
        }

        return itemNoun;
    }

    /**
     * <p>
     * Returns the string <tt>the selected photo</tt> or <tt>the X selected photos</tt>. The goal is to generate strings
     * of verbage like <tt>Are you sure you want to delete the selected photo</tt>?
     * </p>
     */
    private String describeSelection(final List<IImageHandle> imageHandles) {
        String whichSelection = "the ";
        if (imageHandles.size() > 1) {
            whichSelection += imageHandles.size() + " ";
        }

        String itemNoun = getItemNoun(imageHandles);

        String description = whichSelection + "selected " + itemNoun;

        return description;

    }

    /**
     * <p>
     * Shows a confirmation dialog to the user that makes it abundantly clear that they are about to permanently delete
     * the given set of image handles and provide the ability to cancel that deletion.
     * </p>
     */
    private boolean confirmPermanentDelete(final List<IImageHandle> imageHandles) {
        /* Build the confirmation message. */
        String confirmMessage = "";
        confirmMessage += "This deletion cannot be undone!\n";
        confirmMessage += "\n";
        confirmMessage += "Files will be physically deleted from disk and you cannot recover the deleted files.\n";
        confirmMessage += "\n";
        confirmMessage += "Do you wish to permanently delete ";
        confirmMessage += describeSelection(imageHandles);
        confirmMessage += "? ";

        String itemNoun = getItemNoun(imageHandles);

        Shell shell = window.getShell();

        String dialogTitle = "Permanently delete the selected " + itemNoun + "?";

        MessageDialog dialog = new MessageDialog(shell, dialogTitle, null, confirmMessage, MessageDialog.QUESTION,
                new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
        int openResult = dialog.open();

        boolean userChoseDelete = false;
        if (openResult == 0) {
            userChoseDelete = true;
        }

        return userChoseDelete;
    }

    /**
     * <p>
     * Asks the user whether the given set of image handles should be deleted from disk, only removed from the library,
     * or left alone.
     * </p>
     */
    private DeleteChoice askRemoveOrDelete(final List<IImageHandle> imageHandles) {
        /* Build the confirmation message. */
        String dialogTitle = "Remove or delete the " + getItemNoun(imageHandles) + "?";
        String dialogMessage = "";
        dialogMessage += "Do you wish to remove or delete ";
        dialogMessage += describeSelection(imageHandles);
        dialogMessage += "?\n\n";
        dialogMessage += "Removing photos only removes them from ";
        dialogMessage += "the library and does not delete them from disk.\n\n";
        dialogMessage += "Deleting photos permanently deletes them from disk and they cannot be recovered.\n\n";

        MessageDialog dialog = new MessageDialog(window.getShell(), dialogTitle, null, dialogMessage,
                MessageDialog.QUESTION, new String[] { "Delete from disk", "Remove from library", "Cancel" }, 1);

        int openResult = dialog.open();

        DeleteChoice deleteChoice = DeleteChoice.Cancel;
        if (openResult == 0) {
            deleteChoice = DeleteChoice.Delete;
        } else if (openResult == 1) {
            deleteChoice = DeleteChoice.Remove;
        }

        return deleteChoice;
    }

    /**
     * Performs this action.
     */
    public void run() {
        IWorkbenchPage activePage = window.getActivePage();
        if (activePage == null) {
            return;
        }

        ISelection selection = activePage.getSelection();
        if (selection instanceof IThumbnailPartSelection) {
            IThumbnailPartSelection imageHandleSelection = (IThumbnailPartSelection) selection;

            if (imageHandleSelection != null) {
                /*
                 * Go figure out which image handles the user had in the selection instance. They may not have
                 * selected images.
                 */
                List<IImageHandle> imageHandles = new ArrayList<IImageHandle>();

                List<?> selectedObjects = imageHandleSelection.toList();

                if (selectedObjects != null) {
                    Iterator<?> iterator = selectedObjects.iterator();
                    while (iterator.hasNext()) {
                        Object selectedObject = iterator.next();
                        if (selectedObject instanceof IImageHandle) {
                            IImageHandle imageHandle = (IImageHandle) selectedObject;
                            imageHandles.add(imageHandle);
                        }
                    }
                }

                if (!imageHandles.isEmpty()) {
                    /*
                     * Ask the user if they wish to remove or delete the selection.
                     */
                    DeleteChoice deleteChoice = askRemoveOrDelete(imageHandles);

                    boolean proceedWithAction = false;
                    boolean permanentDelete = false;

                    if (deleteChoice == DeleteChoice.Delete) {
                        boolean userWantsPermanent = confirmPermanentDelete(imageHandles);
                        if (userWantsPermanent) {
                            proceedWithAction = true;
                            permanentDelete = true;
                        } else {
                            proceedWithAction = false;
                        }
                    } else if (deleteChoice == DeleteChoice.Remove) {
                        proceedWithAction = true;
                        permanentDelete = false;
                    } else {
                        proceedWithAction = false;
                        permanentDelete = false;
                    }

                    if (!proceedWithAction) {
                        return;
                    }

                    /*
                     * Pop over to our main screen controller and ask it whether we're viewing the image that is about
                     * to be deleted. If this is the case, we will want to go find the next image.
                     */
                    boolean hasImageBrowserPanel = PGUI.getInstance().getPrimaryScreenController().getGalleryGroup()
                            .isImageBrowserVisible();

                    if (hasImageBrowserPanel) {
                        ImageBrowserController imageBrowserController = PGUI.getInstance().getLibraryController()
                                .getImageBrowserController();
                        boolean activeImageIsInImageHandleList = imageHandles.contains(imageBrowserController
                                .getImageHandle());

                        if (activeImageIsInImageHandleList) {
                            imageBrowserController.skipToNextImageExcluding(imageHandles);
                        }
                    }

                    /*
                     * Fire a job and let it remove or delete the images.
                     */
                    RemoveOrDeleteImagesJob removeOrDeleteJob = new RemoveOrDeleteImagesJob(imageHandles,
                            permanentDelete);
                    removeOrDeleteJob.scheduleWithTracking();
                }
            }
        }
    }

    /**
     * <p>
     * Removes this action as a selection listener.
     * </p>
     */
    public void dispose() {
        window.getSelectionService().removeSelectionListener(this);
    }

    /**
     * <p>
     * Handles a selection change. Enables this action if there is at least one thumbnail selection inside.
     * </p>
     */
    public void selectionChanged(IWorkbenchPart part, ISelection sel) {
        if (sel instanceof IThumbnailPartSelection) {
            setEnabled(!sel.isEmpty());
        } else {
            setEnabled(false);
        }
    }

    /**
     * <p>
     * Possible choices in the delete/remove dialog
     * </p>
     */
    enum DeleteChoice {
        /**
         * Permanently delete from disk
         */
        Delete,

        /**
         * Only remove from the library
         */
        Remove,

        /**
         * Abort the operation
         */
        Cancel
    }

}
