package org.melleno.client.ui.library.filter.providers;

import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the albums of the library navigation tree: the top-level album nodes it is given
 * (the whole tree or a quick-find tree) and their nested albums.
 */
public class ShootsContentProvider implements ITreeContentProvider {

	private Set<LibraryShootTreeNode> topLevelNodes;

	@SuppressWarnings("unchecked")
	public void setContent(Set topLevelNodes) {
		this.topLevelNodes = topLevelNodes;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (topLevelNodes == null) {
			return new LibraryShootTreeNode[0];
		}
		return topLevelNodes.toArray(new LibraryShootTreeNode[topLevelNodes.size()]);
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return ((LibraryShootTreeNode) parentElement).getChildren();
	}

	@Override
	public Object getParent(Object element) {
		return ((LibraryShootTreeNode) element).getParent();
	}

	@Override
	public boolean hasChildren(Object element) {
		return ((LibraryShootTreeNode) element).getChildren().length > 0;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}
}
