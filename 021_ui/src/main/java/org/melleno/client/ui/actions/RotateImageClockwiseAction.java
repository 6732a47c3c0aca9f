package org.melleno.client.ui.actions;

import org.eclipse.ui.IWorkbenchWindow;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Rotate the selected images clockwise.
 */
public class RotateImageClockwiseAction
	extends RotateImageActionBase {
	
	/** ID. */
	public static final String ID = "org.melleno.client.ui.actions.RotateClockwiseAction";

	/**
	 * Ctor.
	 * @param window
	 *   Workbench window.
	 * @param handles
	 *   Handles to images that this action will operate on. If <code>null</code>, this
	 *   action will use the current thumbnail selection set in the IWorkbenchPage associated with
	 *   the window.
	 */
	public RotateImageClockwiseAction(IWorkbenchWindow window, IImageHandle[] handles) {
		super(window, handles, RotateDirection.Clockwise);
		
		setId(ID);
		setActionDefinitionId(ID);
		setText("Rotate clockwise");
		setToolTipText("Rotate the selected photo clockwise");
		setEnabled(true);
		
	}
	
}
