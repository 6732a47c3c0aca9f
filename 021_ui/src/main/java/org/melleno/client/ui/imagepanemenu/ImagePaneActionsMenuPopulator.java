/*
 * Base for image-pane context menus that holds five image actions bound to the active workbench
 * window, and offers a helper that mirrors the main window's Publish menu. The constructor creates
 * the actions once; subclasses use the protected fields when filling their menu.
 * populatePublishMenu can be called each time the menu is shown, because it empties the target
 * menu before copying the current Publish actions into it.
 */
package org.melleno.client.ui.imagepanemenu;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ActionSetContributionItem;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.melleno.client.ui.actions.AddKeywordsAction;
import org.melleno.client.ui.actions.DeleteImagesAction;
import org.melleno.client.ui.actions.ExportSelectedImagesAction;
import org.melleno.client.ui.actions.RevertToOriginalImageAction;
import org.melleno.client.ui.actions.ViewImageFullScreenAction;
import org.melleno.client.ui.infrastructure.imagepane.AbstractImagePaneContextMenuPopulator;
import org.melleno.client.ui.infrastructure.util.WorkbenchUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ImagePaneActionsMenuPopulator extends AbstractImagePaneContextMenuPopulator {

	private Logger logger;

	private IWorkbenchWindow workbenchWindow;

	// Actions
	protected ViewImageFullScreenAction viewFullScreenAction;

	protected RevertToOriginalImageAction revertToOriginalAction;

	protected DeleteImagesAction deleteImagesAction;

	protected ExportSelectedImagesAction exportSelectedAction;

	protected AddKeywordsAction addKeywordsAction;

	// **************************************************************************
	// CONSTRUCTOR
	// **************************************************************************

	public ImagePaneActionsMenuPopulator() {

		this.logger = LoggerFactory.getLogger(getClass());

		// Obtain the workbench window
		this.workbenchWindow = WorkbenchUtil.getActiveWorkbenchWindowSafely();
		// Without a window none of the actions can be built, so every action field stays null and
		// subclasses must expect null actions.
		if (this.workbenchWindow == null) {

			this.logger.warn("Could not obtain the workbench window. Skipping creating actions.");
			return;
		}

		// Create the actions
		this.viewFullScreenAction = new ViewImageFullScreenAction(workbenchWindow);
		this.revertToOriginalAction = new RevertToOriginalImageAction(workbenchWindow);
		this.deleteImagesAction = new DeleteImagesAction(workbenchWindow);
		this.exportSelectedAction = new ExportSelectedImagesAction(workbenchWindow);
		this.addKeywordsAction = new AddKeywordsAction(workbenchWindow);
	}

	// **************************************************************************
	// PROTECTED INSTANCE METHODS
	// **************************************************************************

	protected static void populatePublishMenu(IMenuManager publishMenu) {

		// Clearing first means repeated calls rebuild the menu instead of appending duplicates; if
		// any later lookup fails, the menu is left empty.
		publishMenu.removeAll();

		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// getMenuManager is only available on the workbench's concrete window class, so any other
		// window type is skipped.
		if (activeWindow == null || activeWindow instanceof WorkbenchWindow == false) {

			return;
		}

		WorkbenchWindow asWorkbenchWindow = (WorkbenchWindow) activeWindow;
		MenuManager menuManager = asWorkbenchWindow.getMenuManager();
		if (menuManager == null) {

			return;
		}

		// The main menu bar's submenu with id "publish" is the source of the items to mirror.
		IMenuManager origPublishMenuManager = menuManager.findMenuUsingPath("publish");
		if (origPublishMenuManager == null) {

			return;
		}

		IContributionItem[] origPublishItems = origPublishMenuManager.getItems();
		if (origPublishItems == null) {

			return;
		}

		// Only action-set items that wrap an ActionContributionItem are copied; separators,
		// submenus and other item kinds are skipped. The same IAction instances are added, so
		// their enabled state and labels match the main menu.
		for (int i = 0; i < origPublishItems.length; ++i) {

			IContributionItem origItem = origPublishItems[i];
			if (origItem instanceof ActionSetContributionItem) {

				ActionSetContributionItem actionSetItem = (ActionSetContributionItem) origItem;
				IContributionItem innerItem = actionSetItem.getInnerItem();
				if (innerItem instanceof ActionContributionItem) {

					ActionContributionItem actionItem = (ActionContributionItem) innerItem;
					IAction publishMenuAction = actionItem.getAction();
					publishMenu.add(publishMenuAction);
				}
			}
		}
	}
}
