package org.melleno.client.ui.library.filter.providers;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of the library navigation tree, linked to its parent and nested albums.
 * In a quick-find tree, a hit is an album whose name matched the search.
 */
public class LibraryShootTreeNode extends AbstractShootTreeNode {

	private LibraryShootTreeNode parent;

	private List<LibraryShootTreeNode> children = new ArrayList<LibraryShootTreeNode>();

	private boolean hit;

	public LibraryShootTreeNode(long shootId, String shootName) {
		this(shootId, shootName, false);
	}

	public LibraryShootTreeNode(long shootId, String shootName, boolean hit) {
		super(new Value(shootId, shootName));
		this.hit = hit;
	}

	@Override
	public void setShootName(String shootName) {
		super.setShootName(shootName);
	}

	public LibraryShootTreeNode getParent() {
		return parent;
	}

	public void setParent(LibraryShootTreeNode parent) {
		this.parent = parent;
	}

	public LibraryShootTreeNode[] getChildren() {
		return children.toArray(new LibraryShootTreeNode[children.size()]);
	}

	public void setChildren(LibraryShootTreeNode[] children) {
		this.children = new ArrayList<LibraryShootTreeNode>();
		for (LibraryShootTreeNode child : children) {
			addChild(child);
		}
	}

	public void addChild(LibraryShootTreeNode child) {
		if (!children.contains(child)) {
			children.add(child);
		}
	}

	public void removeChild(LibraryShootTreeNode child) {
		children.remove(child);
	}

	public boolean hasChild(LibraryShootTreeNode child) {
		return children.contains(child);
	}

	/**
	 * Whether the given node is nested (at any depth) in this one.
	 */
	public boolean isAncestorOf(LibraryShootTreeNode node) {
		for (LibraryShootTreeNode p = node.getParent(); p != null; p = p.getParent()) {
			if (p.equals(this)) {
				return true;
			}
		}
		return false;
	}

	public boolean isHit() {
		return hit;
	}

	public void setHit(boolean hit) {
		this.hit = hit;
	}
}
