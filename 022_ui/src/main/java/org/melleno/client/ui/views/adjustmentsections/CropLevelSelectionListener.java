/*
 * Turns a selection on the crop toggle into an editor mode change. Each widgetSelected call passes
 * EditTool.CropLevel to the owning section's builder, which clears the other toggles and then
 * switches to crop or ends the current mode.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;

/******************************************************************************
 *                                                                            *
 * CropLevelSelectionListener                                                 *
 *                                                                            *
 ******************************************************************************/

final class CropLevelSelectionListener extends SelectionAdapter {
	// ===============================================================
	// Constructors
	// ===============================================================

	CropLevelSelectionListener(final CropRotateSection toolbarView) {
		// The section is kept so that its builder is looked up at click time, not when the
		// listener is built.
		this.toolbarView = toolbarView;
	}

	// ===============================================================
	// SelectionAdapter
	// ===============================================================

	@Override
	public final void widgetSelected(final SelectionEvent event) {
		// If the crop toggle is now set, the editor switches to CropLevel; if it has just been
		// unset, the crop mode is completed.
		toolbarView.builder.toggleMode(EditTool.CropLevel);
	}

	// ===============================================================
	// Internal Data
	// ===============================================================

	private CropRotateSection toolbarView;
	
}
