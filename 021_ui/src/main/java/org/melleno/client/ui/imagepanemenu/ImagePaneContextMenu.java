package org.melleno.client.ui.imagepanemenu;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.melleno.client.PGRuntime;

public final class ImagePaneContextMenu extends ImagePaneActionsMenuPopulator {

	public ImagePaneContextMenu() {
	}

	public final void populateMenu(IMenuManager menuManager) {

		// Remove previous items
		menuManager.removeAll();

		// Add view full screen action if installed
		if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imagebrowser.ViewImageFullScreen") == true) {

			menuManager.add(this.viewFullScreenAction);
			menuManager.add(new Separator());
		}

		// Add "Publish" Submenu
		MenuManager publishMenu = new MenuManager("Publish", "publish");
		populatePublishMenu(publishMenu);
		menuManager.add(publishMenu);
		menuManager.add(this.exportSelectedAction);

		// Add add keywords action
		menuManager.add(new Separator());
		menuManager.add(this.addKeywordsAction);
		menuManager.add(new Separator());

		// Add revert to original and delete actions
		menuManager.add(this.revertToOriginalAction);
		menuManager.add(this.deleteImagesAction);
	}
}
