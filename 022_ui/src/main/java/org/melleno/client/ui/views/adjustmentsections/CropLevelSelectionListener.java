package org.melleno.client.ui.views.adjustmentsections;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode2;

/******************************************************************************
 *                                                                            *
 * CropLevelSelectionListener                                                 *
 *                                                                            *
 ******************************************************************************/

final class CropLevelSelectionListener extends SelectionAdapter {
	// ===============================================================
	// Constructors
	// ===============================================================

	CropLevelSelectionListener(final BrushToolbarView toolbarView) {
		this.toolbarView = toolbarView;
	}

	// ===============================================================
	// SelectionAdapter
	// ===============================================================

	@Override
	public final void widgetSelected(final SelectionEvent event) {
		toolbarView.builder.toggleMode(EditMode2.CropLevel);
	}

	// ===============================================================
	// Internal Data
	// ===============================================================

	private BrushToolbarView toolbarView;
	
}
