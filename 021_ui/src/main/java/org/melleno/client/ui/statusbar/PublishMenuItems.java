/*
 * Copies the actions of the active workbench window's "publish" menu into another menu manager.
 * The one static method clears the target first. It then walks from the window's menu manager to
 * the menu found at path "publish". For each item that is an action-set contribution wrapping an
 * action contribution, it re-adds that item's action to the target. Items of any other kind are
 * skipped.
 */
package org.melleno.client.ui.statusbar;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ActionSetContributionItem;
import org.eclipse.ui.internal.WorkbenchWindow;

public final class PublishMenuItems
  {
    /**
     * The private constructor keeps this holder of static helpers from being instantiated
     * elsewhere.
     */
    private PublishMenuItems() {}

    /*******************************************************************************************************
     * This method is used to duplicate the actions in the "publish" menu of the active workbench window,
     * as contributed through action sets, into the given menu.  Any previous contents of the given menu
     * are removed first.
     *******************************************************************************************************/
    public static void copyPublishActions(IMenuManager subMenu)
      {
        // Clearing happens before any lookup, so when no window, menu manager or publish menu is
        // found, the target ends up empty rather than keeping old entries.
        subMenu.removeAll();
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // getMenuManager is called on the internal WorkbenchWindow type, so any other window
        // implementation leaves the target empty.
        if (   window != null
            && window instanceof WorkbenchWindow
           )
          {
            WorkbenchWindow wb = (WorkbenchWindow)window;
            MenuManager menuManager = null;
            if ( (menuManager = wb.getMenuManager()) != null )
              {
                IMenuManager publishMenu = null;
                IContributionItem[] items = null;
                // When no menu with id "publish" exists, findMenuUsingPath gives null and the copy
                // stops with an empty target.
                if (    ( (publishMenu = menuManager.findMenuUsingPath("publish")) != null )
                    && ( (items = publishMenu.getItems()) != null )
                   )
                  {
                    for (int i = 0; i < items.length; i++)
                      {
                        IContributionItem item = items[i];
                        // Only action-set wrappers are unwrapped, and the inner item must itself
                        // be an action contribution for its action to be copied.
                        if (item instanceof ActionSetContributionItem)
                          {
                            ActionSetContributionItem actionSetItem = (ActionSetContributionItem)item;
                            IContributionItem innerItem = actionSetItem.getInnerItem();
                            if (innerItem instanceof ActionContributionItem)
                              {
                                ActionContributionItem actionItem = (ActionContributionItem)innerItem;
                                // The same action object is added, so its enabled state and run
                                // behaviour are shared with the original menu entry.
                                subMenu.add(actionItem.getAction());
                              }
                          }
                      }
                  }
              }
          }
      }
  }
