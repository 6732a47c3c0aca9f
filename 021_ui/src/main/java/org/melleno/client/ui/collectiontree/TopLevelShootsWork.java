/*
 * Packages the listing of top-level shoots as transactional work. The content provider hands it to
 * the model when the viewer asks for the root's children, and the result is a ShootTreeNode array.
 */
package org.melleno.client.ui.collectiontree;

import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;

/**
 * Request for top-level shoots collection
 *
 */
final class TopLevelShootsWork implements ITransactionalWorkTyped {
	private ShootTreeContentProvider owner;

    TopLevelShootsWork(ShootTreeContentProvider owner_) {
    	owner = owner_;
    }

    private ShootTreeNode[] queryTopLevelNodes(IModel model) {
		return owner.getTopLevelNodes(model);
	}
	
    @Override
    public final Object doInTransaction(IModel model) {
    	return owner.getTopLevelNodes(model);
    }
}
