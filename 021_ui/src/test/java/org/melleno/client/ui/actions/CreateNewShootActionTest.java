package org.melleno.client.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.ui.CoreTestSupport;
import org.melleno.client.ui.library.filter.LibraryNavTreeController;
import org.melleno.client.ui.library.filter.providers.ImportsContentProvider;
import org.melleno.client.ui.library.filter.providers.LibraryNavTreeContentProvider;
import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;
import org.melleno.client.ui.library.filter.providers.ShootsContentProvider;

/**
 * Create New Album in the album tree's menu: the album is made under the selected one.
 */
public class CreateNewShootActionTest extends CoreTestSupport {

	private long holidayId;
	private TreeViewer viewer;
	private CreateNewShootAction action;
	private boolean okEnabled;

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

		viewer = new TreeViewer(shell);
		ShootsContentProvider shootsProvider = new ShootsContentProvider();
		ImportsContentProvider importsProvider = new ImportsContentProvider();
		new LibraryNavTreeController(viewer, shootsProvider, importsProvider).init();
		viewer.setContentProvider(new LibraryNavTreeContentProvider(shootsProvider, importsProvider));
		viewer.setInput(this);
		viewer.expandToLevel(2);
		viewer.setSelection(new StructuredSelection(new LibraryShootTreeNode(holidayId, null)));

		action = new CreateNewShootAction(window(null), viewer);
	}

	@Test
	public void theNewAlbumIsNestedInTheSelectedOneAndShownInTheTree() {
		answerDialog("Beach");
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
		answerDialog("mountains");
		action.run();

		assertFalse(okEnabled);
		assertEquals(1, (int) tx(new ITransactionalWorkTyped<Integer>() {
			public Integer doInTransaction(IModel model) {
				return model.getShootManager().findShoot(holidayId).listChildShoots().length;
			}
		}));
	}

	/**
	 * Once the dialog is open, types the name and presses OK if the dialog enables it, else Cancel.
	 */
	private void answerDialog(final String name) {
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = null;
				for (Shell each : display.getShells()) {
					if ("Create New Album".equals(each.getText())) {
						dialog = each;
					}
				}
				((Text) find(dialog, Text.class, null)).setText(name);
				Button ok = (Button) find(dialog, Button.class, IDialogConstants.OK_ID);
				okEnabled = ok.isEnabled();
				Button pressed = okEnabled ? ok : (Button) find(dialog, Button.class, IDialogConstants.CANCEL_ID);
				pressed.notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	private static Control find(Composite parent, Class<?> type, Integer buttonId) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && (buttonId == null || buttonId.equals(child.getData()))) {
				return child;
			}
			if (child instanceof Composite) {
				Control found = find((Composite) child, type, buttonId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
