/*
 * Exports the images in the current thumbnail selection to a directory chosen in a dialog, by
 * scheduling a background job. The constructor registers the action as a selection listener and
 * leaves it disabled. selectionChanged enables it only for non-empty thumbnail selections, and
 * dispose unregisters it. run collects the selected handles, asks the dialog for a destination,
 * builds a job spec only when the dialog returns 0, and schedules the job under a rule made from
 * its class name.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.common.PGAssert;
import org.melleno.client.jobs.ExportImagesToFileSystemJob;
import org.melleno.client.jobs.ExportImagesToFileSystemJobSpec;
import org.melleno.client.jobs.SequentialSchedulingRule;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.dialogs.ExportSelectedImagesDialog;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * A global action.
 * </p>
 */
public class ExportSelectedImagesAction extends Action implements ISelectionListener, IWorkbenchAction {

    /**
     * Used only by run's catch block to record a failed export with its stack trace.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    public static final String ID = "org.melleno.client.ui.actions.ExportSelectedImagesAction";

    private IWorkbenchWindow window;

    /**
     * Creates an instance of this class
     */
    public ExportSelectedImagesAction(IWorkbenchWindow window) {
        this.window = window;
        // The id is used to refer to the action in a menu or toolbar
        setId(ID);
        // Associate the action with a pre-defined command, to allow key bindings.
        setActionDefinitionId(ID);
        setText("Export...");
        setToolTipText("Export the selected photos to the file system.");
        // Disabled until selectionChanged reports a non-empty thumbnail selection.
        setEnabled(false);
        window.getSelectionService().addSelectionListener(this);
    }

    public void run() {
        IWorkbenchPage page = window.getActivePage();
        // With no active page there is no selection to export, so nothing happens.
        if (page == null) {
            return;
        }

        try {
            ExportImagesToFileSystemJobSpec jobSpec = null;

            IImageHandle[] imageHandles = null;
            ISelection selection = page.getSelection();
            if (selection != null && selection instanceof IThumbnailPartSelection) {
                IThumbnailPartSelection imageHandleSelection = (IThumbnailPartSelection) selection;
                // Any selection that is not a thumbnail selection leaves imageHandles null.
                imageHandles = imageHandleSelection.toArrayTyped();
            }

            // A null or zero-length array ends run before the dialog is ever shown.
            if (imageHandles == null || imageHandles.length == 0) {
                return;
            }

            ExportSelectedImagesDialog dialog = new ExportSelectedImagesDialog(window.getShell());
            int dialogResult = dialog.open();

            // Only a result of 0 builds a spec; any other result leaves jobSpec null, so the check
            // below returns without scheduling.
            if (dialogResult == 0) {
                jobSpec = new ExportImagesToFileSystemJobSpec();
                // Files that already exist at the destination are not overwritten.
                jobSpec.setOverwritingExisting(false);
                jobSpec.setImageHandles(imageHandles);
                // A null destination fails here, before it is copied into the spec.
                PGAssert.assertNotNull("dialog.getDestinationPath() returned null", dialog.getDestinationPath());
                jobSpec.setDestinationPath(dialog.getDestinationPath());
            }

            if (jobSpec == null) {
                return;
            }

            ExportImagesToFileSystemJob job = new ExportImagesToFileSystemJob(jobSpec);
            // The rule is built from the job's class name, which is the same string for every
            // export job this action schedules.
            job.setRule(new SequentialSchedulingRule(job.getClass().toString()));
            job.scheduleWithTracking();
        }

        catch (Exception e) {
            // Any exception from reading the selection, opening the dialog or scheduling is logged
            // with its cause and not rethrown, so run always returns normally.
            logger.error("Failed to export selected images. Cause is: " + e.getMessage(), e);
        }

    }

    public void dispose() {
        window.getSelectionService().removeSelectionListener(this);
    }

    public void selectionChanged(IWorkbenchPart part, ISelection sel) {
        if (sel instanceof IThumbnailPartSelection) {
            // Same enabling rule as at construction: only a non-empty thumbnail selection enables
            // the action.
            setEnabled(!sel.isEmpty());
        } else {
            setEnabled(false);
        }
    }
}
