/*
 * Refreshes the action bars whenever the workbench reports a new active editor.
 */
package org.melleno.client.ui.gallery;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Updates the action bars when the active editor changes.
 * 
 * 
 */
public class GalleryActionBarContributor extends EditorActionBarContributor {

	public GalleryActionBarContributor() {
		super();
	}

	public void setActiveEditor(IEditorPart part) {
		IActionBars bars = getActionBars();
		// The contributor has no action bars until it has been initialised, so the refresh is
		// skipped while none exist.
		if (bars == null) {
			return;
		}
		bars.updateActionBars();
	}

}
