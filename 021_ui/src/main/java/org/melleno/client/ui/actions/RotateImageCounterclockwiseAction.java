package org.melleno.client.ui.actions;

import org.eclipse.ui.IWorkbenchWindow;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Rotate the selected images counterclockwise.
 */
public class RotateImageCounterclockwiseAction
	extends RotateImageActionBase {
	
	/** ID. */
	public static final String ID = "org.melleno.client.ui.actions.RotateCounterclockwiseAction";

	/**
	 * Ctor.
	 * @param window
	 *   Workbench window.
	 * @param handles
	 *   Handles to images that this action will operate on. If <code>null</code>, this
	 *   action will use the current thumbnail selection set in the IWorkbenchPage associated with
	 *   the window.
	 */
	public RotateImageCounterclockwiseAction(IWorkbenchWindow window, IImageHandle[] handles) {
		super(window, handles, RotateDirection.Counterclockwise);
		
		setId(ID);
		setActionDefinitionId(ID);
		setText("Rotate counterclockwise");
		setToolTipText("Rotate the selected photo counterclockwise");
		setEnabled(true);
		
	}
	
}
