/*
 * Reacts to workbench perspective events for the library perspective. On each activation of that
 * perspective it hides the editor area. On the first activation seen by this listener instance it
 * also initializes the shared library controller and opens four views on the page. When a
 * perspective closes it disposes the controller taken from the PGUI singleton.
 */
package org.melleno.client.ui.library;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener4;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.util.ViewUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryPerspectiveListener implements IPerspectiveListener4 {

    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Set on the first matching activation and never cleared, so controller setup and view opening
     * run at most once per listener instance.
     */
    private boolean initialized = false;

    @Override
    public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
        // The listener receives events for every perspective, so the id check limits the work to
        // the library perspective; putting the constant first makes a null id yield false instead
        // of throwing.
        if (!"org.melleno.client.ui.perspectives.LibraryPerspective".equals(perspective.getId())) return;

        // Runs on every activation, not only the first, so the editor area is hidden again each
        // time the user returns to this perspective.
        page.setEditorAreaVisible(false);

        if (!initialized) {
            // The flag is set before the setup work, so if controller init throws, setup is not
            // retried on later activations.
            initialized = true;
            logger.debug("Initializing the library pespective...");
            LibraryController libraryController = PGUI.getInstance().getLibraryController();
            // The controller is shared through the PGUI singleton and may already have been
            // initialized elsewhere; the check keeps init from running twice.
            if (!libraryController.isInitialized()) {
                libraryController.init();
            }
            // Each call looks up a view by its id on this page, in this fixed order.
            ViewUtil.getViewOnPage(page, "org.melleno.client.ui.views.adjustments.EditAdjustmentsView", true);
            ViewUtil.getViewOnPage(page, "org.melleno.client.ui.library.info.MetadataView", true);
            ViewUtil.getViewOnPage(page, "org.melleno.client.ui.library.filter.LibraryNavView", true);
            ViewUtil.getViewOnPage(page, "org.melleno.client.ui.imagebrowser.ImageBrowserView", true);
            logger.debug("Finished initializing the library pespective.");
        }
    }

    private void initLibraryPerspective(IWorkbenchPage page) {
        if (initialized) return;
        initialized = true;
        logger.debug("Initializing the library pespective...");
        LibraryController libraryController = PGUI.getInstance().getLibraryController();
        if (!libraryController.isInitialized()) {
            libraryController.init();
        }
        ViewUtil.getViewOnPage(page, "org.melleno.client.ui.views.adjustments.EditAdjustmentsView", true);
        ViewUtil.getViewOnPage(page, "org.melleno.client.ui.library.info.MetadataView", true);
        ViewUtil.getViewOnPage(page, "org.melleno.client.ui.library.filter.LibraryNavView", true);
        ViewUtil.getViewOnPage(page, "org.melleno.client.ui.imagebrowser.ImageBrowserView", true);
        logger.debug("Finished initializing the library pespective.");
    }

    /**
     * The remaining callbacks are required by IPerspectiveListener4 and do nothing here.
     */
    @Override
    public void perspectivePreDeactivate(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
    }

    @Override
    public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
        logger.debug("Library perspective closed.");
        // The null check lets a close event pass without error when no controller exists.
        LibraryController libraryController = PGUI.getInstance().getLibraryController();
        if (libraryController != null) {
            libraryController.dispose();
        }
    }

    @Override
    public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
    }

    @Override
    public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
    }

    @Override
    public void perspectiveSavedAs(IWorkbenchPage page, IPerspectiveDescriptor oldPerspective, IPerspectiveDescriptor newPerspective) {
    }

    @Override
    public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, IWorkbenchPartReference partRef, String changeId) {
    }

    @Override
    public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
    }

}
