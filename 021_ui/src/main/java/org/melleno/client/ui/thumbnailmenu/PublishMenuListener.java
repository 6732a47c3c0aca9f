/*
 * Refills the thumbnail context menu's "publish" submenu each time that menu is about to show,
 * copying the actions currently present in the main window's Publish menu. It mirrors
 * ImagePaneActionsMenuPopulator.populatePublishMenu step for step, but finds the target submenu by
 * id inside the menu that is being shown.
 */
package org.melleno.client.ui.thumbnailmenu;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ActionSetContributionItem;
import org.eclipse.ui.internal.WorkbenchWindow;

final class PublishMenuListener implements IMenuListener {

	private ThumbnailContextMenuFactory owner;

	// **************************************************************************
	// CONSTRUCTOR
	// **************************************************************************

	PublishMenuListener(ThumbnailContextMenuFactory owner) {
	}

	// **************************************************************************
	// PUBLIC INSTANCE METHODS
	// **************************************************************************

	public final void menuAboutToShow(IMenuManager parentMenu) {

		// The parent menu must contain a submenu with id "publish", which
		// ThumbnailContextMenuFactory adds next to this listener; removeAll below is called on it
		// with no null check.
		IMenuManager publishMenu = parentMenu.findMenuUsingPath("publish");

		// Remove all menu items
		publishMenu.removeAll();

		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Any missing window, menu bar, Publish menu or item list ends the refresh with the
		// submenu left empty.
		if (activeWindow == null || activeWindow instanceof WorkbenchWindow == false) {

			return;
		}

		WorkbenchWindow asWorkbenchWindow = (WorkbenchWindow) activeWindow;
		MenuManager menuManager = asWorkbenchWindow.getMenuManager();
		if (menuManager == null) {

			return;
		}

		IMenuManager origPublishMenuManager = menuManager.findMenuUsingPath("publish");
		if (origPublishMenuManager == null) {

			return;
		}

		IContributionItem[] origPublishItems = origPublishMenuManager.getItems();
		if (origPublishItems == null) {

			return;
		}

		// Action-set items wrapping a plain action are copied; other kinds are ignored, so
		// separators from the main menu do not appear here.
		for (int i = 0; i < origPublishItems.length; ++i) {

			IContributionItem origItem = origPublishItems[i];
			if (origItem instanceof ActionSetContributionItem) {

				ActionSetContributionItem actionSetItem = (ActionSetContributionItem) origItem;
				IContributionItem innerItem = actionSetItem.getInnerItem();
				if (innerItem instanceof ActionContributionItem) {

					ActionContributionItem actionItem = (ActionContributionItem) innerItem;
					IAction action = actionItem.getAction();
					publishMenu.add(action);
				}
			}
		}
	}
}
