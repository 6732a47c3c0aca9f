package org.melleno.client.ui.actions;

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
import org.melleno.client.ui.CoreTestSupport;
import org.melleno.client.ui.library.filter.LibraryNavTreeController;
import org.melleno.client.ui.library.filter.providers.ImportsContentProvider;
import org.melleno.client.ui.library.filter.providers.LibraryNavTreeContentProvider;
import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;
import org.melleno.client.ui.library.filter.providers.ShootsContentProvider;

/**
 * The album tree of the library's navigation view, and the name dialog that the album actions of its menu open.
 */
public abstract class AlbumTreeTestSupport extends CoreTestSupport {

	protected TreeViewer viewer;
	/** Whether the dialog enabled OK for the typed name. */
	protected boolean okEnabled;

	/** The album tree, expanded to the level, with the album selected. */
	protected void showAlbumTree(int level, long selectedShootId) {
		// The viewer sits in the per-test shell, so it is disposed with the shell.
		viewer = new TreeViewer(shell);
		ShootsContentProvider shootsProvider = new ShootsContentProvider();
		ImportsContentProvider importsProvider = new ImportsContentProvider();
		new LibraryNavTreeController(viewer, shootsProvider, importsProvider).init();
		viewer.setContentProvider(new LibraryNavTreeContentProvider(shootsProvider, importsProvider));
		viewer.setInput(this);
		viewer.expandToLevel(level);
		// A new node carrying only the id, which the viewer has to match to its own item.
		viewer.setSelection(new StructuredSelection(new LibraryShootTreeNode(selectedShootId, null)));
	}

	/**
	 * Once the dialog of that title is open, types the name and presses OK if the dialog enables it, else Cancel.
	 */
	protected void answerDialog(final String title, final String name) {
		// Must be called before the action runs, because run() blocks in the dialog's own event
		// loop and this runnable only runs from inside it.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = null;
				// If several shells have the title, the last one wins. If none has it, dialog
				// stays null and the lookups below throw.
				for (Shell each : display.getShells()) {
					if (title.equals(each.getText())) {
						dialog = each;
					}
				}
				((Text) find(dialog, Text.class, null)).setText(name);
				Button ok = (Button) find(dialog, Button.class, IDialogConstants.OK_ID);
				okEnabled = ok.isEnabled();
				// Selection is notified directly instead of clicking, which skips focus and mouse
				// handling.
				Button pressed = okEnabled ? ok : (Button) find(dialog, Button.class, IDialogConstants.CANCEL_ID);
				pressed.notifyListeners(SWT.Selection, new Event());
			}
		});
	}

	/**
	 * Depth first, in child order, returning the first match. With buttonId null any control of
	 * the type matches; otherwise the id must equal the control's data.
	 */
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
