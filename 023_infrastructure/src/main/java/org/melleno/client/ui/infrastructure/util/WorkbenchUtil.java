package org.melleno.client.ui.infrastructure.util;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Utilities that can be used across.
 */
public class WorkbenchUtil
{

    private WorkbenchUtil()
    {
    }

    /**
     * @param page_ the IWorkbenchPage.
     * @return a {@link WorkbenchPage} or null if not received a {@link WorkbenchPage}.
     */
    public static WorkbenchPage getWorkbenchPage(IWorkbenchPage page_)
    {
        WorkbenchPage wbpage_ = null;
        if (page_ instanceof WorkbenchPage)
        {
            wbpage_ = (WorkbenchPage) page_;
        }

        return wbpage_;
    }

    /**
     * Return the current workbench window. If no window is active it will return the first open
     * workbench window.
     */
    public static IWorkbenchWindow getActiveWorkbenchWindowSafely()
    {
        IWorkbench wbench = PlatformUI.getWorkbench();
        IWorkbenchWindow wwin;
        if ((wwin = wbench.getActiveWorkbenchWindow()) == null)
        {
            // Used only when no window is active.
            return wbench.getWorkbenchWindows()[0]; // Fall back to the first open window.
        }
        else
        {
            return wwin;
        }
    }

    /**
     * @param part_ the IWorkbenchPart.
     * @return true if passed part is the active part; false if the part is not the active part in
     *         the active page on the active workbench or any of the above can't be retrieved.
     */
    public static boolean isPartActive(IWorkbenchPart part_)
    {
        IWorkbenchWindow wwin;
        if ((wwin = PlatformUI.getWorkbench().getActiveWorkbenchWindow()) != null)
        {
            IWorkbenchPage page;
            if ((page = wwin.getActivePage()) != null)
            {
                IWorkbenchPart activePart;
                if ((activePart = page.getActivePart()) != null)
                {
                    return activePart.equals(part_);
                }
            }
        }

        return false;
    }

    /**
     * Determine if the given part is currently visible on the active workbench.
     * 
     * @see IWorkbenchPage#isPartVisible(IWorkbenchPart)
     */
    public static boolean isPartVisible(IWorkbenchPart part_)
    {
        IWorkbenchWindow activeWorkbenchWindow;
        if ((activeWorkbenchWindow = getActiveWorkbenchWindowSafely()) == null)
        {
            return false;
        }

        IWorkbenchPage activePage;
        if ((activePage = activeWorkbenchWindow.getActivePage()) == null)
        {
            return false;
        }

        // Any null check on part_ is left to isPartVisible.
        return activePage.isPartVisible(part_);
    }

}
