/*
 * Labels album nodes with their shoot name and gives every album the same collection icon.
 */
package org.melleno.client.ui.library.filter.providers;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.melleno.client.ui.PGUI;

/**
 * Labels the albums of the library navigation tree.
 */
public class ShootsLabelProvider extends LabelProvider {

	/**
	 * Shared by every instance; created once when the class loads.
	 */
	private static Image collectionImage = PGUI.getInstance().createImage("/collection.png");

	@Override
	public String getText(Object element) {
		return ((LibraryShootTreeNode) element).getShootName();
	}

	@Override
	public Image getImage(Object element) {
		return collectionImage;
	}
}
