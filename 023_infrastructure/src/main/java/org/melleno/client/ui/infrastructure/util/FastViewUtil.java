/*
 * Adjusts and removes fast views in the Eclipse workbench by casting public workbench interfaces
 * to internal implementation classes, which expose the fast view bar and a layout's fast view
 * list. Both orientation setters look for view references whose id equals the given id and pass
 * each match to the active window's fast view bar. One setter scans the fast views registered on a
 * page layout, and the other scans the view references of the active page. The cast helpers return
 * null on a type mismatch, and the callers then do nothing. Removal delegates to the internal page
 * and reports success as a boolean.
 */
package org.melleno.client.ui.infrastructure.util;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.FastViewBar;
import org.eclipse.ui.internal.PageLayout;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.melleno.client.common.PGStringUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FastViewUtil
{
    private static Logger logger = LoggerFactory.getLogger(FastViewUtil.class);

    private FastViewUtil()
    {
        // nop
    }

    /**
     * Set the orientation of a view immediately.
     */
    public static void setFastViewOrientationPreActivePageCreate(IPageLayout layout, String fastViewId, int orientation)
    {
        // The active window is used even though a layout is passed in, so the orientation is set
        // on that window's fast view bar.
        IWorkbenchWindow workbenchwindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        WorkbenchWindow specificWindow = toWorkbenchWindow(workbenchwindow);
        if (specificWindow != null)
        {
            FastViewBar fastViewBar = specificWindow.getFastViewBar();

            PageLayout specificLayout = toPageLayout(layout);
            if (specificLayout != null)
            {
                // This is a raw list, and each element is cast to IViewReference, so an element of
                // another type would throw ClassCastException.
                ArrayList fastViewList = specificLayout.getFastViews();
                for (Iterator iterator = fastViewList.iterator(); iterator.hasNext();)
                {
                    IViewReference ref = (IViewReference) iterator.next();

                    // Every matching reference is updated, not just the first one.
                    if (FastViewUtil.isViewWithId(ref, fastViewId))
                    {
                        fastViewBar.setOrientation(ref, orientation);
                    }

                }

            }
        }
    }

    /**
     * Set the orientation of a view immediately.
     */
    public static void setFastViewOrientation(String fastViewId, int orientation)
    {
        IWorkbenchWindow workbenchwindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        IWorkbenchPage page = workbenchwindow.getActivePage();
        // Scans all view references of the active page, whether or not they are fast views.
        for (IViewReference ref : page.getViewReferences())
        {
            if (isViewWithId(ref, fastViewId))
            {
                if (workbenchwindow != null)
                {
                    WorkbenchWindow specificWindow = toWorkbenchWindow(workbenchwindow);
                    if (specificWindow != null)
                    {
                        // Get the fast view bar.
                        FastViewBar fastViewBar = specificWindow.getFastViewBar();
                        fastViewBar.setOrientation(ref, orientation);
                    }
                }
            }
        }

    }

    /**
     * Returns null instead of throwing when the layout is not the internal implementation.
     */
    private static PageLayout toPageLayout(IPageLayout layout)
    {
        PageLayout specificLayout = null;

        if (layout instanceof PageLayout)
        {
            specificLayout = (PageLayout) layout;
        }

        return specificLayout;
    }

    private static WorkbenchWindow toWorkbenchWindow(IWorkbenchWindow workbenchwindow)
    {
        WorkbenchWindow specificWindow = null;

        if (workbenchwindow instanceof WorkbenchWindow)
        {
            specificWindow = (WorkbenchWindow) workbenchwindow;
        }

        return specificWindow;
    }

    private static boolean isViewWithId(IViewReference ref_, String fastViewId_)
    {
        // An id that this string check rejects never matches any view, so the setters then change
        // nothing.
        if (PGStringUtility.isNonEmptyString(fastViewId_))
        {
            return fastViewId_.equals(ref_.getId());
        }

        return false;
    }

    /**
     * @return true if the fast view was removed; false otherwise.
     */
    public static boolean removeFastView(IWorkbenchPage page_, IViewReference ref_)
    {
        boolean removed = false;

        // Only references already marked as fast are removed; any other reference returns false
        // without calling the page.
        if (ref_.isFastView())
        {
            WorkbenchPage workbenchPage_ = WorkbenchUtil.getWorkbenchPage(page_);

            try
            {
                workbenchPage_.removeFastView(ref_);
                removed = true;
            }
            catch (Exception e_)
            {
                // Any exception from the removal is logged at debug level and swallowed, so
                // removed stays false.
                logger.debug("Ignored caught " + e_.toString() + " when removing fast view: " + ref_.getId());
            }
        }

        return removed;
    }

}
