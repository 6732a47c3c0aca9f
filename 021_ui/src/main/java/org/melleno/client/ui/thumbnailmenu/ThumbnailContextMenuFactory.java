/*
 * Builds the right-click menu for thumbnail widgets from a fixed set of image actions, a Publish
 * submenu and a trailing "additions" group for contributed items. Actions come from a
 * WorkbenchActionCache, so each action class is created at most once per factory and reused for
 * every menu. The Publish submenu is created empty here; PublishMenuListener fills it each time
 * the menu is about to show.
 */
package org.melleno.client.ui.thumbnailmenu;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.melleno.client.PGRuntime;
import org.melleno.client.ui.actions.AddKeywordsAction;
import org.melleno.client.ui.actions.DeleteImagesAction;
import org.melleno.client.ui.actions.ExportSelectedImagesAction;
import org.melleno.client.ui.actions.RevertToOriginalImageAction;
import org.melleno.client.ui.actions.ViewImageFullScreenAction;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetFactory;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;

public abstract class ThumbnailContextMenuFactory extends ThumbnailWidgetFactory {

	/**
	 * Lazily builds actions keyed by class; it calls back into this factory for the workbench
	 * window.
	 */
	private WorkbenchActionCache actionFactory;

	// **************************************************************************
	// CONSTRUCTOR
	// **************************************************************************

	public ThumbnailContextMenuFactory(ThumbnailPartToolkit thumbnailPartToolkit) {

		super(thumbnailPartToolkit);

		// Initialize the action factory
		this.actionFactory = new WorkbenchActionCache(this);
	}

	// **************************************************************************
	// PROTECTED INSTANCE METHODS
	// **************************************************************************

	protected void populateContextMenu(MenuManager menu) {

		// Obtain the context menu actions
		ViewImageFullScreenAction fullScreenAction = (ViewImageFullScreenAction) this.actionFactory.getAction(ViewImageFullScreenAction.class);
		// Any of these may be null when the cache failed to build the class, which is why every
		// add goes through addActionIfPresent.
		RevertToOriginalImageAction revertToOriginalAction = (RevertToOriginalImageAction) this.actionFactory.getAction(RevertToOriginalImageAction.class);
		DeleteImagesAction deleteImagesAction = (DeleteImagesAction) this.actionFactory.getAction(DeleteImagesAction.class);
		ExportSelectedImagesAction exportSelectedImagesAction = (ExportSelectedImagesAction) this.actionFactory.getAction(ExportSelectedImagesAction.class);
		AddKeywordsAction addKeywordsAction = (AddKeywordsAction) this.actionFactory.getAction(AddKeywordsAction.class);

		// Populate the context menu
		// before the additional actions placeholder

		// If the add on is installed, show full screen content menu item option
		if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imagebrowser.ViewImageFullScreen") == true) {

			addActionIfPresent(menu, fullScreenAction);
			menu.add(new Separator());

		}

		// Add "Publish" Submenu
		MenuManager publishMenu = new MenuManager("Publish", "publish");
		// The listener is registered on the outer menu, so it receives that menu as its parent and
		// refreshes the submenu before each showing.
		menu.addMenuListener(new PublishMenuListener(this));
		menu.add(publishMenu);
		addActionIfPresent(menu, exportSelectedImagesAction);

		// Add add keywords action
		menu.add(new Separator());
		addActionIfPresent(menu, addKeywordsAction);
		menu.add(new Separator());

		// Add revert to original and delete
		addActionIfPresent(menu, revertToOriginalAction);
		addActionIfPresent(menu, deleteImagesAction);
		menu.add(new Separator());

		// Placeholder for contributed actions
		menu.add(new Separator("additions"));
	}

	// **************************************************************************
	// PRIVATE CLASS METHODS
	// **************************************************************************

	private static void addActionIfPresent(MenuManager menu, IAction action) {

		// Skipping null keeps a failed action from breaking the menu; that entry is simply
		// missing.
		if (action != null) {

			menu.add(action);
		}
	}

	// **************************************************************************
	// PROTECTED INSTANCE METHODS
	// **************************************************************************

	protected void hookListeners(ThumbnailWidget thumbnailWidget) {

		// Adds no listeners of its own; the thumbnail widget gets only the superclass wiring.
		super.hookListeners(thumbnailWidget);
	}
}
