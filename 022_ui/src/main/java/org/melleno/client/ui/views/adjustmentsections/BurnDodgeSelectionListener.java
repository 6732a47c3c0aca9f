/*
 * Turns a selection on the burn/dodge toggle into an editor mode change. Each widgetSelected call
 * passes EditTool.BurnDodgeBrush to the owning section's builder, and the builder then settles the
 * whole toggle group and the controller's mode.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;

/******************************************************************************
 *                                                                            *
 * BurnDodgeSelectionListener                                                 *
 *                                                                            *
 ******************************************************************************/

final class BurnDodgeSelectionListener extends SelectionAdapter {
	// ===============================================================
	// Constructors
	// ===============================================================

	BurnDodgeSelectionListener(final CropRotateSection toolbarView) {
		// The section is kept so that its builder is looked up when the click happens, not when
		// the listener is built.
		this.toolbarView = toolbarView;
	}

	// ===============================================================
	// SelectionAdapter
	// ===============================================================

	@Override
	public final void widgetSelected(final SelectionEvent event) {
		// toggleMode decides from the toggle's current state: if it is toggled, the editor
		// switches to burn/dodge; if not, the current mode is just completed.
		toolbarView.builder.toggleMode(EditTool.BurnDodgeBrush);
	}

	// ===============================================================
	// Internal Data
	// ===============================================================

	private CropRotateSection toolbarView;
	
}
