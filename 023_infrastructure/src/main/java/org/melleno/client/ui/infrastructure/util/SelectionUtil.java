package org.melleno.client.ui.infrastructure.util;

import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Selection utilities.
 */
public class SelectionUtil
{
    private SelectionUtil()
    {
        // nop
    }

    /**
     * Add a non-post selection listener to the active workbench window.
     */
    public static void addSelectionListener(ISelectionListener listener)
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        ISelectionService selectionService = window.getSelectionService();
        selectionService.addSelectionListener(listener);
    }

    /**
     * Add a non-post selection listener to a workbench window.
     */
    public static void addSelectionListener(IViewSite site, ISelectionListener listener)
    {
        IWorkbenchWindow window = site.getWorkbenchWindow();
        addSelectionListener(window, listener);
    }

    /**
     * Add a non-post selection listener to a workbench window.
     */
    public static void addSelectionListener(IWorkbenchWindow window,
                                            ISelectionListener listener)
    {
        ISelectionService selectionService = window.getSelectionService();
        selectionService.addSelectionListener(listener);
    }

    /**
     * Remove a selection listener from the active workbench window.
     */
    public static void removeSelectionListener(ISelectionListener listener)
    {
        ISelectionService selectionService = PlatformUI.getWorkbench()
                                                        .getActiveWorkbenchWindow()
                                                        .getSelectionService();
        selectionService.removeSelectionListener(listener);
    }

    /**
     * Remove a selection listener from a workbench window.
     */
    public static void removeSelectionListener(IViewSite site,
                                                ISelectionListener listener)
    {
        IWorkbenchWindow workbenchWindow = site.getWorkbenchWindow();
        ISelectionService selectionService = workbenchWindow.getSelectionService();
        selectionService.removeSelectionListener(listener);
    }

    /**
     * Remove a selection listener from a workbench window.
     */
    public static void removeSelectionListener(IWorkbenchWindow window,
                                            ISelectionListener listener)
    {
        ISelectionService selectionService = window.getSelectionService();
        selectionService.removeSelectionListener(listener);
    }

}
