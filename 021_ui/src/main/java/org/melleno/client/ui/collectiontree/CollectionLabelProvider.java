/*
 * Supplies the text and icon for each collection tree node: the root shows a fixed caption, shoot
 * nodes show their shoot name, and anything else shows its toString.
 */
package org.melleno.client.ui.collectiontree;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.melleno.client.ui.PGUI;

/**
 * Label provider for hierarchical collection browser
 *
 */
public final class CollectionLabelProvider extends LabelProvider {
	/**
	 * Created once when the class initializes, through the UI singleton, and returned for every
	 * node, root or not.
	 */
	private static Image collectionImage = PGUI.getInstance().createImage(
			"/collection.png");

	@Override
	public final String getText(Object element) {
		if (element instanceof CollectionRootNode) {
			return "Collections";
		} else if (element instanceof ShootTreeNode) {
			ShootTreeNode shootNode = (ShootTreeNode) element;
			return shootNode.getShootName();
		} else {
			return element.toString();
		}
	}

	@Override
	public final Image getImage(Object element) {
		if (element instanceof CollectionRootNode) {
			return collectionImage;
		} else {
			return collectionImage;
		}
	}
}
