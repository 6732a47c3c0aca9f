/*
 * Feeds a tree viewer the shoot hierarchy under one shared root node. Parent and child queries are
 * wrapped in work objects and handed to the model's doInTransaction, which calls back into the
 * package-level lookup methods here with the model. Shoots are found by the id stored in each
 * node, and every call builds fresh node objects.
 */
package org.melleno.client.ui.collectiontree;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public final class ShootTreeContentProvider
         implements IStructuredContentProvider, ITreeContentProvider {
    /**
     * This is the only element getElements returns. findParentNode also returns it for shoots that
     * have no parent or are no longer found.
     */
    public static final CollectionRootNode rootNode = new CollectionRootNode();

    @Override
	public final void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

	@Override
	public final void dispose() {
	}

	@Override
	public final Object[] getElements(Object parent) {
        return new Object[] { rootNode };
    }

    @Override
	public final Object getParent(Object child) {
        // Only shoot nodes are looked up; the root and any other element return null as their
        // parent.
        if (child instanceof ShootTreeNode) {
            ShootTreeNode shootNode = (ShootTreeNode) child;
            Object result = PGCore.getInstance().getModel().doInTransaction(
                    new ParentShootWork(this, shootNode));
            return result;
        } else
            return null;
    }

    @Override
	public final Object[] getChildren(Object parent) {
    	// Starts empty so that elements which are neither shoot nodes nor the root get no children
    	// instead of null.
    	ShootTreeNode[] result = new ShootTreeNode[]{};
    	if(parent instanceof ShootTreeNode) {
            ShootTreeNode parentNode = (ShootTreeNode) parent;
            result = (ShootTreeNode[]) PGCore.getInstance().getModel().doInTransaction(
                    new ShootChildrenWork(this, parentNode));
        } else if(parent instanceof CollectionRootNode) {
            result = (ShootTreeNode[]) PGCore.getInstance().getModel().doInTransaction(
                    new TopLevelShootsWork(this));
		}
		return result;
    }

    @Override
	public final boolean hasChildren(Object parent) {
        // Runs the same transactional lookup as getChildren and discards the nodes, keeping only
        // whether any exist.
        Object[] children = getChildren(parent);
		return children.length != 0;
    }

    /**
     * Marked as needing an existing transaction. An id that no longer finds a shoot yields an
     * empty array, so the node shows no children.
     */
    @Transactional(propagation=Propagation.MANDATORY)
	ShootTreeNode[] getChildShootNodes(ShootTreeNode shootNode, final IModel model) {
        // get shoot id from shoot node
        Long id = shootNode.getShootId();
        // query shoot based on id
        IShoot shoot = model.getShootManager().findShoot(id);
        if (shoot != null) {
            IShoot[] children = shoot.listChildShoots();
            ShootTreeNode[] result = toNodes(children);
            return result;
        } else {
            return new ShootTreeNode[0];
        }
    }

    @Transactional(propagation=Propagation.MANDATORY)
	ShootTreeNode[] getTopLevelNodes(final IModel model) {
    	IShoot[] shoots = model.getShootManager().listTopLevelShoots();
        ShootTreeNode[] result = toNodes(shoots);
        return result;
    }

    @Transactional(propagation=Propagation.MANDATORY)
	static Object findParentNode(ShootTreeNode shootNode, IModel model) {
        // get shoot id from shoot node
        Long id = shootNode.getShootId();
        // query shoot based on id
        IShootManager shootManager = model.getShootManager();
        IShoot shoot = shootManager.findShoot(id);
        // retrieve parent node
        Object parentNode = null;
        // A missing shoot and a shoot without a parent both map to the root. Otherwise a new node
        // is built from the parent; for example, shoot 7 under shoot 3 gives a fresh node with id
        // 3 and that shoot's name.
        IShoot parent = (shoot == null ? null : shoot.getParent());
        if (parent != null)
            parentNode = new ShootTreeNode(parent.getId(), parent.getName());
        else
            parentNode = rootNode;
        return parentNode;
    }

    @Transactional(propagation=Propagation.MANDATORY)
	static ShootTreeNode[] toNodes(IShoot[] shoots) {
        // setup collection nodes based on queried shoots
        ShootTreeNode[] result = new ShootTreeNode[shoots.length];
        // Builds one node per shoot, in the order given, each holding the shoot's id and name; an
        // empty input gives an empty result.
        for (int i = 0; i < shoots.length; i++)
        {
            ShootTreeNode node = new ShootTreeNode(shoots[i].getId(), shoots[i].getName());
            result[i] = node;
        }
        return result;
    }
}
