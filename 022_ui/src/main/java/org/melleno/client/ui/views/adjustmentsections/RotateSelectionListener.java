/*
 * Turns a selection on the rotate buttons widget into a 90-degree rotation. The event's detail
 * value picks the direction, and a static ControlsBuilder helper asks the editor controller to
 * switch to that rotation tool.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RotateSelectionListener extends SelectionAdapter {
	// ===============================================================
	// Constructors
	// ===============================================================

	RotateSelectionListener(final CropRotateSection toolbarView) {
		this.toolbarView = toolbarView;
	}

	// ===============================================================
	// SelectionAdapter
	// ===============================================================

	@Override
	public final void widgetSelected(final SelectionEvent event) {
		// A detail of 0 rotates counterclockwise and 1 rotates clockwise; any other value does
		// nothing.
		switch (event.detail) {
			case 0:
				ControlsBuilder.rotateCounterclockwise();
				break;

			case 1:
				ControlsBuilder.rotateClockwise();
				break;
		}
	}

	// ===============================================================
	// Internal Data
	// ===============================================================

	private CropRotateSection toolbarView;
	
}
