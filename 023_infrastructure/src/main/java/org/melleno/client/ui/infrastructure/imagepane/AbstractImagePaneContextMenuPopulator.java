package org.melleno.client.ui.infrastructure.imagepane;

import org.eclipse.jface.action.IMenuManager;

/**
 * Provides methods to populate the image pane context menu
 *
 */
public abstract class AbstractImagePaneContextMenuPopulator {

	/**
	 * Populates the menu
	 *
	 * @param manager menu manager
	 */
	public abstract void populateMenu(IMenuManager manager);
}
