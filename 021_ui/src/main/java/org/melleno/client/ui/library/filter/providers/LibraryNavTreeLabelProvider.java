/*
 * Labels the navigation tree by dispatching on element type: album and import nodes go to their
 * own label providers, and the fixed nodes get their text and icon from the switches here.
 * Disposal is forwarded to both delegates.
 */
package org.melleno.client.ui.library.filter.providers;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.melleno.client.ui.PGUI;

/**
 * Labels the library navigation tree: the fixed top-level nodes itself, albums and imports
 * through their own label providers.
 */
public class LibraryNavTreeLabelProvider extends LabelProvider {

	/**
	 * The icons are static and created once per class load; dispose does not release them.
	 */
	private static Image entireLibraryImage = PGUI.getInstance().createImage("/entirelibrary.png");
	private static Image collectionImage = PGUI.getInstance().createImage("/collection.png");
	private static Image importImage = PGUI.getInstance().createImage("/import.png");

	private final ShootsLabelProvider shootsLabelProvider;

	private final ImportsLabelProvider importsLabelProvider;

	public LibraryNavTreeLabelProvider(ShootsLabelProvider shootsLabelProvider, ImportsLabelProvider importsLabelProvider) {
		this.shootsLabelProvider = shootsLabelProvider;
		this.importsLabelProvider = importsLabelProvider;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof LibraryShootTreeNode) {
			return shootsLabelProvider.getText(element);
		} else if (element instanceof LibraryImportTreeNode) {
			return importsLabelProvider.getText(element);
		}
		// Anything that is neither an album nor an import node must be a LibraryNavTreeNode, or
		// this cast throws ClassCastException.
		switch ((LibraryNavTreeNode) element) {
			case ENTIRE_LIBRARY: return "Entire Library";
			case LAST_IMPORT: return "Last Import";
			case ADDON_STORE: return "Add-On Store";
			case COLLECTIONS: return "Collections";
			// The default case covers IMPORTS.
			default: return "Imports";
		}
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof LibraryShootTreeNode) {
			return shootsLabelProvider.getImage(element);
		} else if (element instanceof LibraryImportTreeNode) {
			return importsLabelProvider.getImage(element);
		}
		switch ((LibraryNavTreeNode) element) {
			case ENTIRE_LIBRARY: return entireLibraryImage;
			case COLLECTIONS: return collectionImage;
			// ADDON_STORE is shown without an icon.
			case ADDON_STORE: return null;
			// LAST_IMPORT and IMPORTS both get the import icon.
			default: return importImage;
		}
	}

	@Override
	public void dispose() {
		shootsLabelProvider.dispose();
		importsLabelProvider.dispose();
		super.dispose();
	}
}
