package org.melleno.client.ui.views.adjustmentsections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode2;

/******************************************************************************
 *                                                                            *
 * CloneBrushSelectionListener                                                *
 *                                                                            *
 ******************************************************************************/

final class CloneBrushSelectionListener extends SelectionAdapter {
	// ===============================================================
	// Constructors
	// ===============================================================

	CloneBrushSelectionListener(final BrushToolbarView toolbarView) {
		this.toolbarView = toolbarView;
	}

	// ===============================================================
	// SelectionAdapter
	// ===============================================================

	@Override
	public final void widgetSelected(final SelectionEvent event) {
		toolbarView.builder.toggleMode(EditMode2.CloneBrush);
	}

	// ===============================================================
	// Internal Data
	// ===============================================================

	private BrushToolbarView toolbarView;
	
}
