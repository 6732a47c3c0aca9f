package org.melleno.client.ui.collectiontree;

import org.melleno.client.ui.library.filter.providers.AbstractShootTreeNode;
import org.melleno.client.ui.library.filter.providers.AbstractShootTreeNode.Value;

/**
 * Node for shoot information in the collection tree that can be passed between
 * different levels of the tree browser.
 * 
 */
public final class ShootTreeNode extends AbstractShootTreeNode {
	public ShootTreeNode(long shootId, String shootName) {
		super(new Value(shootId, shootName));
	}
}
