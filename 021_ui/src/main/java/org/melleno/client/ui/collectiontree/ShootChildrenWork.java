/*
 * Packages the child lookup for one shoot node as transactional work. When the model runs it, the
 * content provider turns the shoot's child shoots into tree nodes, or returns an empty array if
 * the shoot is no longer found.
 */
package org.melleno.client.ui.collectiontree;

import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;

/**
 * Request for subnodes of the given parent.
 *
 */
final class ShootChildrenWork implements ITransactionalWorkTyped {
	private ShootTreeContentProvider owner;
    private final ShootTreeNode node;

    ShootChildrenWork(ShootTreeContentProvider owner_, ShootTreeNode node_) {
    	owner = owner_;
        node = node_;
    }

    private ShootTreeNode[] queryChildNodes(final IModel model) {
		return owner.getChildShootNodes(node, model);
	}

    @Override
	public final Object doInTransaction(IModel model) {
    	return owner.getChildShootNodes(node, model);				
    }
}
