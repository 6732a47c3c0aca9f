/*
 * Checks the album-creation action against a two-level album tree that is built in the model
 * through a transaction. Each test queues its dialog answer with answerDialog before calling run,
 * because run does not return until the dialog closes. The queued runnable types the name and
 * presses OK or Cancel. The outcome is then read back from the model inside tx transactions and
 * from the viewer's items.
 */
package org.melleno.client.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;

/**
 * Create New Album in the album tree's menu: the album is made under the selected one.
 */
public class CreateNewShootActionTest extends AlbumTreeTestSupport {

	/**
	 * Id of the parent album; the tree selection and every later model lookup go by it.
	 */
	private long holidayId;
	private CreateNewShootAction action;

	@Before
	public void selectAnAlbumInTheTree() {
		// Holiday > Mountains, collapsed
		holidayId = tx(new ITransactionalWorkTyped<Long>() {
			public Long doInTransaction(IModel model) {
				IShoot holiday = model.getShootManager().createShoot(null, "Holiday");
				model.getShootManager().createShoot(holiday, "Mountains");
				return holiday.getId();
			}
		});

		// The selected node is built from the id alone, with a null name, and the selection must
		// still land on Holiday.
		showAlbumTree(2, holidayId);

		action = new CreateNewShootAction(window(null), viewer);
	}

	@Test
	public void theNewAlbumIsNestedInTheSelectedOneAndShownInTheTree() {
		// Must be queued before run, which blocks in the dialog's event loop where the queued
		// runnable fires.
		answerDialog("Create New Album", "Beach");
		action.run();

		assertTrue(okEnabled);
		long beachId = tx(new ITransactionalWorkTyped<Long>() {
			public Long doInTransaction(IModel model) {
				IShoot beach = model.getShootManager().findShoot(holidayId).findChildShoot("Beach");
				return beach.getId();
			}
		});
		// the collapsed parent is opened on the new album
		assertTrue(viewer.getExpandedState(new LibraryShootTreeNode(holidayId, null)));
		assertNotNull(viewer.testFindItem(new LibraryShootTreeNode(beachId, null)));
	}

	@Test
	public void theNameOfASiblingIsRefused() {
		answerDialog("Create New Album", "mountains");
		action.run();

		// A name that differs from the sibling Mountains only in case disables OK, so Cancel is
		// pressed and Holiday keeps its single child.
		assertFalse(okEnabled);
		assertEquals(1, (int) tx(new ITransactionalWorkTyped<Integer>() {
			public Integer doInTransaction(IModel model) {
				return model.getShootManager().findShoot(holidayId).listChildShoots().length;
			}
		}));
	}
}
