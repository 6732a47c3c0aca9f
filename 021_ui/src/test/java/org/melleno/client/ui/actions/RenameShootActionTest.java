package org.melleno.client.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

public class RenameShootActionTest extends CoreTestSupport {

	private long beachId;
	private TreeViewer viewer;
	private RenameShootAction action;
	private boolean okEnabled;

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

		viewer = new TreeViewer(shell);
		ShootsContentProvider shootsProvider = new ShootsContentProvider();
		ImportsContentProvider importsProvider = new ImportsContentProvider();
		new LibraryNavTreeController(viewer, shootsProvider, importsProvider).init();
		viewer.setContentProvider(new LibraryNavTreeContentProvider(shootsProvider, importsProvider));
		viewer.setInput(this);
		viewer.expandAll();
		viewer.setSelection(new StructuredSelection(new LibraryShootTreeNode(beachId, null)));

		action = new RenameShootAction(window(null), viewer);
	}

	@Test
	public void theAlbumTakesTheNewNameInTheModelAndTheTree() {
		answerDialog("Sea");
		action.run();

		assertTrue(okEnabled);
		assertEquals("Sea", shootName());
		LibraryShootTreeNode node = (LibraryShootTreeNode) ((StructuredSelection) viewer.getSelection()).getFirstElement();
		assertEquals("Sea", node.getShootName());
	}

	@Test
	public void theNameOfASiblingIsRefused() {
		answerDialog("mountains");
		action.run();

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

	/**
	 * Once the dialog is open, types the name and presses OK if the dialog enables it, else Cancel.
	 */
	private void answerDialog(final String name) {
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = null;
				for (Shell each : display.getShells()) {
					if ("Rename Album".equals(each.getText())) {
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
