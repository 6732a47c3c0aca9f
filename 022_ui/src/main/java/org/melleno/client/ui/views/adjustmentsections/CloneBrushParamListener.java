/*
 * Implements the image editor's parameter listener for the clone brush section, with both
 * callbacks empty. Any paramChanging or paramChanged notification it receives leaves the section
 * and its brush settings unchanged. Whatever parameter name or value arrives, nothing is stored or
 * forwarded.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.melleno.client.ui.imaging.imageeditor.IImageEditorParamListener;

/******************************************************************************
 *                                                                            *
 * CloneBrushParamListener                                                    *
 *                                                                            *
 ******************************************************************************/

final class CloneBrushParamListener implements IImageEditorParamListener {
	// ===============================================================
	// Constructors
	// ===============================================================

	private CloneBrushParamListener(final CloneBrushSection section) {
	}
	
	// ===============================================================
	// IImageEditorParamListener Publics
	// ===============================================================

	@Override
	public final void paramChanging(final String paramName) {
	}

	/**
	 * No parameter name gets special handling, and paramValue is ignored.
	 */
	@Override
	public final void paramChanged(final String paramName, final String paramValue) {
		// do nothing
	}
	
	// ===============================================================
	// Internal Data
	// ===============================================================

	private CloneBrushSection section;
}
