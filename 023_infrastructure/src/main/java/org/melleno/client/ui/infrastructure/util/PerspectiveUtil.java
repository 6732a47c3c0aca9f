/*
 * Answers whether a part, a page, or the active window's page currently shows a given perspective
 * by comparing perspective ids, and opens a perspective in a chosen window. The checks walk from
 * part to site to page to perspective descriptor, or from workbench to active window to active
 * page, and return false as soon as any link is null. Opening reuses the window's active page
 * input and wraps any failure in PGException.
 */
package org.melleno.client.ui.infrastructure.util;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.common.PGException;

public class PerspectiveUtil
{
    private static String getPerspectiveId(IWorkbenchPartSite site_)
    {
        String perspectiveId = null;

        // Each getter is checked before use; a missing site, page or perspective yields null,
        // which never equals a non-null id.
        if (site_ != null && site_.getPage() != null && site_.getPage().getPerspective() != null)
        {
            perspectiveId = site_.getPage().getPerspective().getId();
        }

        return perspectiveId;
    }

    public static boolean isPartPerspectiveEqual(IWorkbenchPart workbenchPart_, String perspectiveId_)
    {
        boolean equal = false;

        if (workbenchPart_ != null && perspectiveId_ != null)
        {
            String viewPerspectiveId = getPerspectiveId(workbenchPart_.getSite());

            if (perspectiveId_.equals(viewPerspectiveId))
            {
                equal = true;
            }
        }

        return equal;
    }

    public static boolean isPagePerspectiveEqual(IWorkbenchPage page_, String perspectiveId_)
    {
        // page_ must be non-null, and perspectiveId_ must also be non-null whenever the page has a
        // perspective.
        IPerspectiveDescriptor desc_ = page_.getPerspective();

        if (desc_ != null)
        {
            if (perspectiveId_.equals(desc_.getId()))
            {
                return true;
            }
        }

        return false;
    }

    public static boolean isCurrentPerspective(String perspectiveId)
    {
        IWorkbenchWindow wwin;

        if ((wwin = PlatformUI.getWorkbench().getActiveWorkbenchWindow()) != null)
        {
            IWorkbenchPage page;
            if ((page = wwin.getActivePage()) != null)
            {
                IPerspectiveDescriptor dpersp;
                if ((dpersp = page.getPerspective()) != null)
                {
                    // Unlike the other checks, this comparison ignores case, so an id that differs
                    // only in letter case still counts as current.
                    return dpersp.getId().equalsIgnoreCase(perspectiveId);
                }
            }
        }

        return false;
    }


    /**
     * Open a new perspective.
     */
    public static void openPerspective(String perspectiveId,
                                        IWorkbenchWindow specificWindow)
    {
        IWorkbench workbench = PlatformUI.getWorkbench();

        IWorkbenchPage page = specificWindow.getActivePage();
        // With no active page, the input stays null and showPerspective is called without one.
        IAdaptable input = null;
        if (page != null)
        {
            input = page.getInput();
        }

        try
        {
            workbench.showPerspective(perspectiveId, specificWindow, input);
        }
        catch (Exception e_)
        {
            // Rethrown as an unchecked exception with the cause's message appended, because the
            // method declares no checked exceptions.
            throw new PGException("Perspective '" + perspectiveId + "' could not be opened. Cause is : "
                                    + e_.getMessage(), e_);
        }

    }
}
