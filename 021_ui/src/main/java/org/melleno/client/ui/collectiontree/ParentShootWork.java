/*
 * Wraps the parent lookup for one shoot node as a unit of work that the model runs in a
 * transaction, delegating to the content provider's findParentNode.
 */
package org.melleno.client.ui.collectiontree;

import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;

/**
 * Request for a parent of the given node.
 *
 */
final class ParentShootWork implements ITransactionalWorkTyped {    
    private ShootTreeContentProvider owner;
    private final ShootTreeNode node;

    ParentShootWork(ShootTreeContentProvider owner_, ShootTreeNode node_) {
    	owner = owner_;
        node = node_;
    }

    @Override
	public final Object doInTransaction(IModel model) {
    	return owner.findParentNode(node, model);
    }
}
