/*
 * Workbench window action that redoes an image edit by asking the image editor controller for its
 * undo manager and calling redo only when that manager reports it can.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorUndoManager;

public class RedoImageEditAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {
	/**
	 * Static so other code can reach the action through getAction and toggle it; it stays null
	 * until init(IAction) runs.
	 */
	private static IAction action;
	

	public static IAction getAction() {
		return action;
	}
	
	
	public void init(IAction action) {
		RedoImageEditAction.action = action;
		// The action starts disabled and depends on other code to enable it.
		action.setEnabled(false);
	}

	
	public void init(IWorkbenchWindow window) {
	}

	
	public void run(IAction action) {
		ImageEditorUndoManager undoManager = findUndoManager();
		// A missing manager or one with nothing to redo makes the run a no-op.
		if (undoManager != null && undoManager.canRedo()) {
			undoManager.redo();
		}
	}

	private static ImageEditorUndoManager findUndoManager() {
		ImageEditorController controller = ImageEditorController.getInstance();
		ImageEditorUndoManager undoManager = controller.getUndoManager();
		return undoManager;
	}
}
