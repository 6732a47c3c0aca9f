/*
 * Static helpers for finding, showing and sizing views on an Eclipse workbench page. Lookups scan
 * page.getViewReferences() and compare each reference's id by equals through viewMatchId. The list
 * helpers split that array by a list of ids: one keeps the non-matching references and the other
 * keeps the matching ones. Showing a view and changing its state catch and log exceptions rather
 * than throw them.
 */
package org.melleno.client.ui.infrastructure.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.melleno.client.common.PGAssert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ViewUtil
{
    private static Logger logger = LoggerFactory.getLogger(ViewUtil.class);

    private ViewUtil()
    {
        // Nop
    }

    /**
     * Returns null for a null page or id; otherwise returns the view it found or opened, or
     * whatever it had found before an exception.
     */
    public static IViewPart safelyShowView(String viewId, IWorkbenchPage page)
    {
        IViewPart viewPart = null;
        if (page == null || viewId == null)
        {
            return viewPart;
        }

        try
        {
            boolean visible = false;

            IViewReference[] refs;
            if ((refs = page.getViewReferences()) != null)
            {
                // getPart(true) may restore a view that is only a placeholder; the scan stops at
                // the first matching part that is visible.
                for (IViewReference ref : refs)
                {
                    if (ref != null && viewId.equals(ref.getId()))
                    {
                        IWorkbenchPart part;
                        if ((part = ref.getPart(true)) != null)
                        {
                            if (part instanceof IViewPart)
                            {
                                viewPart = (IViewPart) part;
                            }
                            if (page.isPartVisible(part))
                            {
                                visible = true;
                                break;
                            }
                        }
                    }
                }
            }

            // When no matching view is visible, the loop's result is discarded and findView
            // decides: a missing view is opened with showView, and an existing inactive one is
            // brought to top.
            if (!visible)
            {
                // If the part is already active, don't call bringToTop.
                if ((viewPart = page.findView(viewId)) == null)
                {
                    viewPart = page.showView(viewId);
                }
                else if (!viewPart.equals(page.getActivePart()))
                {
                    page.bringToTop(viewPart);
                }
            }
        }
        catch (Exception e)
        {
            logger.error("Failed to show view: " + viewId, e);
        }

        return viewPart;
    }

    /**
     * Set the view state. Exceptions thrown while setting the state are logged and ignored.
     */
    public void setViewState(IWorkbenchPage page, IViewReference ref, int newState)
    {
        // Does nothing when the page already reports newState, so repeated calls do not touch the
        // layout.
        int currentState = page.getPartState(ref);

        if (currentState != newState)
        {
            // Only maximize and minimize are logged; other states change silently.
            if (newState == IWorkbenchPage.STATE_MAXIMIZED)
            {
                logger.debug("Maximizing " + ref.getId());
            }
            else if (newState == IWorkbenchPage.STATE_MINIMIZED)
            {
                logger.debug("Minimizing " + ref.getId());
            }

            try
            {
                page.setPartState(ref, newState);
            }
            catch (Exception e_)
            {
                logger.error(
                    "\nRecoverable issues happened while trying to maximize/minimize view : " + ref.getId()
                            + ". Ignored below exception and continued. ", e_);

                // Logs the state the page reports after the failure.
                logger.debug("Part state after exception is = " + page.getPartState(ref));
            }

        }

    }

    /**
     * Get a view part if it is linked to a particular page. It is returned only if clazz is the
     * class of the view or a subclass of it; otherwise return null.
     */
    public static Object getViewOnPage(IWorkbenchPage page, String viewId, Class clazz,
                                boolean restore)
    {
        PGAssert.assertNotNullParameter("page", page);

        IViewPart part = getViewOnPage(page, viewId, restore);
        IViewPart returnValue = null;

        if (part != null)
        {
            // This tests clazz against the part's runtime class, so it passes when clazz is that
            // class or extends it: a part of class ViewA passes with clazz ViewA and fails with
            // clazz Object.
            if (part.getClass().isAssignableFrom(clazz))
            {
                returnValue = part;
            }
        }

        return returnValue;
    }

    public static IViewPart getViewOnPage(IWorkbenchPage page, String viewId, boolean restore)
    {
        IViewReference ref;
        // Only the first reference with the id is used; restore true lets getView create the part,
        // while false gives null for a view not yet created.
        if ((ref = getViewReferenceOnPage(page, viewId)) != null)
        {
            return ref.getView(restore);
        }
        else
        {
            return null;
        }
    }

    public static IViewReference getViewReferenceOnPage(IWorkbenchPage page, String viewId)
    {
        // Returns the first reference with the given id, regardless of its secondary id.
        for (IViewReference viewRef : page.getViewReferences())
        {
            // viewId must not be null, since equals is called on it.
            if (viewId.equals(viewRef.getId()))
            {
                return viewRef;
            }
        }

        return null;
    }

    /**
     * Excludes the listed ids: references a, b, c with viewIdList [b] give [a, c]. A null or empty
     * list gives every reference, and a page with no references gives an empty list.
     */
    public static List getViewRefList(IWorkbenchPage page, List viewIdList)
    {
        IViewReference[] refs = page.getViewReferences();
        List refList = new ArrayList();

        if (refs == null || refs.length <= 0)
        {
            return refList;
        }

        for (IViewReference ref : refs)
        {
            if (viewIdList == null || viewIdList.size() == 0)
            {
                refList.add(ref); // no ids to exclude: add all the references.
            }
            else if (!matchesAnyId(viewIdList, ref))
            {
                refList.add(ref);
            }
        }

        return refList;
    }

    public static List filterViewRefList(IWorkbenchPage page, List viewIdList)
    {
        IViewReference[] refs = page.getViewReferences();
        List refList = new ArrayList();

        if (refs == null || refs.length <= 0)
        {
            return refList;
        }

        for (IViewReference ref : refs)
        {
            // With no ids nothing can match, so the result is empty; ids [b] over references a, b,
            // c give [b].
            if (viewIdList == null || viewIdList.size() <= 0)
            {
                continue;
            }
            else if (matchesAnyId(viewIdList, ref))
            {
                // Each reference is added at most once, so duplicate ids in the list add no
                // duplicates.
                refList.add(ref);
            }
        }

        return refList;
    }

    private static boolean matchesAnyId(List viewIdList, IViewReference ref)
    {
        boolean doesMatch = false;

        // Stops at the first id that matches; list elements are cast to String, so elements of any
        // other type throw ClassCastException.
        for (Iterator viewIdIter = viewIdList.iterator(); viewIdIter.hasNext();)
        {
            String viewId = (String) viewIdIter.next();

            if (viewMatchId(ref, viewId))
            {
                doesMatch = true;
                break;
            }

        }

        return doesMatch;
    }

    /**
     * Check if a certain view exists.
     */
    public static boolean hasViewOnPage(IWorkbenchPage page, String viewId)
    {
        IViewReference[] refs;
        // No references or a null array give false without comparing ids.
        if ((refs = page.getViewReferences()) == null || refs.length <= 0)
        {
            return false;
        }
        else
        {
            for (IViewReference ref : refs)
            {
                if (viewMatchId(ref, viewId))
                {
                    return true;
                }
            }

            return false;
        }
    }

    public static boolean viewMatchId(IViewReference ref, String viewId)
    {
        // A null reference matches nothing; viewId must not be null when ref is not null.
        if (ref == null)
        {
            return false;
        }

        return viewId.equals(ref.getId());
    }

}
