/*
 * Hides and shows, as one unit, the set of workbench views whose ids a subclass returns from
 * getViewIds. Hiding first records which view in the set is visible, then turns every open view in
 * the set into a fast view. Showing takes them back out of the fast-view state and then brings
 * forward either a requested view or the recorded one. The shown flag holds the last applied
 * state, so hide and restore do nothing when the group is already in that state, and toggle
 * switches between them. Reaching the client composite and the fast-view calls requires the
 * internal WorkbenchPage class.
 */
package org.melleno.client.ui.screen;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.WorkbenchPage;
import org.melleno.client.ui.infrastructure.util.ViewUtil;
import org.melleno.client.ui.infrastructure.util.WorkbenchUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ViewGroup {

    private Logger log = LoggerFactory.getLogger(getClass());

    protected abstract String[] getViewIds();

    /**
     * Starts true, so the first toggle hides the group and a restore before any hide does nothing.
     */
    private boolean shown = true;

    /**
     * Stays null until the first hide, and in that case a restore only un-folds the views without
     * activating any of them.
     */
    private String activeViewId;

    public ViewGroup() {
    }

    private void showActiveView() {
        applyVisibility(true, activeViewId);
    }

    private void showView(String viewId) {
        applyVisibility(true, viewId);
    }

    private void hideViews() {
        applyVisibility(false, null);
    }

    private void applyVisibility(boolean show, String viewIdToShow) {
        final IWorkbenchWindow window = WorkbenchUtil.getActiveWorkbenchWindowSafely();
        // The cast gives access to getClientComposite and the fast-view methods.
        final WorkbenchPage page = (WorkbenchPage) window.getActivePage();

        final String[] viewIds = getViewIds();

        Composite clientComposite = page.getClientComposite();
        try {
            // Turning redraw off batches all the layout changes into one repaint, and the finally
            // block turns it back on even if a call throws.
            clientComposite.setRedraw(false);

            if (!show) {
                // Save the current active view when hiding
                for (int i = 0; i < viewIds.length; i++) {
                    String viewId = viewIds[i];
                    IViewReference view = page.findViewReference(viewId);
                    if (view != null && page.isPartVisible(view)) {
                        activeViewId = view.getId();
                    }
                }
            }
            for (int i = 0; i < viewIds.length; i++) {
                String viewId = viewIds[i];
                IViewReference view = page.findViewReference(viewId);
                // Ids with no open view on the page are skipped in both the hide and show
                // branches.
                if (view != null) {
                    if (show) {
                        if (page.isFastView(view)) {
                            page.removeFastView(view);
                        }
                    } else {
                        page.addFastView(view);
                    }
                }
            }
            if (show && viewIdToShow != null) {
                try {
                    // A view that fails to open is logged, and the group still counts as shown.
                    page.showView(viewIdToShow);
                } catch (PartInitException e) {
                    log.error("Couldn't show view [" + viewIdToShow + "]. Cause:" + e, e);
                }
            }
        } finally {
            clientComposite.setRedraw(true);
        }
        shown = show;
    }

    public final void restore() {
        if (shown) {
            return;
        }
        // Passing null makes show fall back to the view remembered at the last hide.
        show(null);
    }

    /**
     * A given id is shown even when the group is already shown, and that id does not replace the
     * remembered view.
     */
    public final void show(String viewId) {
        if (viewId != null) {
            showView(viewId);
            return;
        }
        showActiveView();
    }

    public final void hide() {
        if (!shown) {
            return;
        }
        hideViews();
    }

    public final boolean isShown() {
        return shown;
    }

    public final void toggle() {
        if (shown) {
            hide();
        } else {
            restore();
        }
    }

    /**
     * Looks the view up on the active window's page, and subclasses cast the result to the
     * concrete view type.
     */
    protected static IViewPart findViewPart(String viewId) {
        final IWorkbenchWindow window = WorkbenchUtil.getActiveWorkbenchWindowSafely();
        final IWorkbenchPage page = window.getActivePage();
        return ViewUtil.getViewOnPage(page, viewId, false);
    }
}
