/*
 * Combines the fixed top-level nodes with two delegate providers: albums come from the
 * ShootsContentProvider under COLLECTIONS, imports from the ImportsContentProvider under IMPORTS.
 * Each tree call is dispatched by the element's type or identity, and viewer input changes and
 * disposal are forwarded to both delegates.
 */
package org.melleno.client.ui.library.filter.providers;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the library navigation tree: the fixed top-level nodes, the albums under
 * {@link LibraryNavTreeNode#COLLECTIONS} and the imports under {@link LibraryNavTreeNode#IMPORTS}.
 */
public class LibraryNavTreeContentProvider implements ITreeContentProvider {

	private final ShootsContentProvider shootsProvider;

	private final ImportsContentProvider importsProvider;

	public LibraryNavTreeContentProvider(ShootsContentProvider shootsProvider, ImportsContentProvider importsProvider) {
		this.shootsProvider = shootsProvider;
		this.importsProvider = importsProvider;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Every enum constant is a root, in declaration order.
		return LibraryNavTreeNode.values();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement == LibraryNavTreeNode.COLLECTIONS) {
			// The parent is passed as the delegate's input element; it yields the top-level albums
			// it was given through setContent.
			return shootsProvider.getElements(parentElement);
		} else if (parentElement == LibraryNavTreeNode.IMPORTS) {
			return importsProvider.getElements(parentElement);
		} else if (parentElement instanceof LibraryShootTreeNode) {
			// Nested albums come from the album node's own child list.
			return shootsProvider.getChildren(parentElement);
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof LibraryShootTreeNode) {
			Object parent = shootsProvider.getParent(element);
			// Top-level albums have no parent node of their own, so the viewer gets COLLECTIONS as
			// their parent; a nested album returns its parent album.
			return parent != null ? parent : LibraryNavTreeNode.COLLECTIONS;
		} else if (element instanceof LibraryImportTreeNode) {
			return LibraryNavTreeNode.IMPORTS;
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// These two always report children, even when empty, so their contents are only fetched
		// when the node is expanded; for IMPORTS that means a model read each time.
		if (element == LibraryNavTreeNode.COLLECTIONS || element == LibraryNavTreeNode.IMPORTS) {
			return true;
		} else if (element instanceof LibraryShootTreeNode) {
			return shootsProvider.hasChildren(element);
		}
		return false;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		shootsProvider.inputChanged(viewer, oldInput, newInput);
		importsProvider.inputChanged(viewer, oldInput, newInput);
	}

	@Override
	public void dispose() {
		shootsProvider.dispose();
		importsProvider.dispose();
	}
}
