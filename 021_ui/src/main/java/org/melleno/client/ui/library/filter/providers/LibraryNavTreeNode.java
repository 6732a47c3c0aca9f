package org.melleno.client.ui.library.filter.providers;

/**
 * The fixed top-level nodes of the library navigation tree.
 */
public enum LibraryNavTreeNode {
	ENTIRE_LIBRARY,
	LAST_IMPORT,
	ADDON_STORE,
	COLLECTIONS,
	IMPORTS
}
