/*
 * Sorts the shoot tree by shoot name ignoring case, so "beach" and "Autumn" come out as Autumn,
 * beach; elements that are not ShootTreeNode fall back to the default ViewerComparator order.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.melleno.client.common.PGAssert;
import org.melleno.client.ui.collectiontree.ShootTreeNode;

final class ShootNameComparator extends ViewerComparator {

    @Override
    public final int compare(Viewer viewer, Object object1, Object object2) {

        if (object1 instanceof ShootTreeNode) {

            // Both elements are cast below, so a ShootTreeNode compared against another type is
            // asserted against.
            PGAssert.assertTrue("", object2 instanceof ShootTreeNode);

            ShootTreeNode node1 = (ShootTreeNode) object1;
            ShootTreeNode node2 = (ShootTreeNode) object2;

            return String.CASE_INSENSITIVE_ORDER.compare(node1.getShootName(), node2.getShootName());
        } else {
            return super.compare(viewer, object1, object2);
        }
    }

}
