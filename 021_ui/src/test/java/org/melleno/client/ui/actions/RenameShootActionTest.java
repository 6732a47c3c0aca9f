/*
 * Checks the rename action on the album Beach, which sits beside Mountains under Holiday, with the
 * whole tree expanded. The dialog answer is queued before run, so it fires inside the dialog's
 * event loop. The name is then read back from the model and from the node the viewer still
 * selects.
 */
package org.melleno.client.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Before;
import org.junit.Test;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;

public class RenameShootActionTest extends AlbumTreeTestSupport {

	private long beachId;
	private RenameShootAction action;

	@Before
	public void selectAnAlbumInTheTree() {
		// Holiday > (Beach, Mountains)
		beachId = tx(new ITransactionalWorkTyped<Long>() {
			public Long doInTransaction(IModel model) {
				IShoot holiday = model.getShootManager().createShoot(null, "Holiday");
				model.getShootManager().createShoot(holiday, "Mountains");
				return model.getShootManager().createShoot(holiday, "Beach").getId();
			}
		});

		// ALL_LEVELS makes Beach's node exist in the tree, so the selection by id can find it.
		showAlbumTree(AbstractTreeViewer.ALL_LEVELS, beachId);

		action = new RenameShootAction(window(null), viewer);
	}

	@Test
	public void theAlbumTakesTheNewNameInTheModelAndTheTree() {
		answerDialog("Rename Album", "Sea");
		action.run();

		assertTrue(okEnabled);
		assertEquals("Sea", shootName());
		// The node the viewer selects must carry the new name too, not only the model.
		LibraryShootTreeNode node = (LibraryShootTreeNode) ((StructuredSelection) viewer.getSelection()).getFirstElement();
		assertEquals("Sea", node.getShootName());
	}

	@Test
	public void theNameOfASiblingIsRefused() {
		answerDialog("Rename Album", "mountains");
		action.run();

		// A name matching the sibling except in case disables OK; the Cancel press leaves the name
		// Beach in the model.
		assertFalse(okEnabled);
		assertEquals("Beach", shootName());
	}

	private String shootName() {
		return tx(new ITransactionalWorkTyped<String>() {
			public String doInTransaction(IModel model) {
				return model.getShootManager().findShoot(beachId).getName();
			}
		});
	}
}
