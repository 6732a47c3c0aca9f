/*
 * Lays out the sub-section area under the crop/rotate toolbar, which shows at most one child: the
 * content composite that ControlsBuilder sets when a mode's panel is shown and clears when it is
 * hidden. The reported size follows that content's preferred size, and layout stretches the
 * content over the whole client area.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/******************************************************************************
 *                                                                            *
 * SubSectionLayout                                                           *
 *                                                                            *
 ******************************************************************************/

final class SubSectionLayout extends Layout {
	// ===============================================================
	// Public Data
	// ===============================================================

	public Composite content;
	
	// ===============================================================
	// Constructors
	// ===============================================================

	SubSectionLayout(final CropRotateSection toolbarView) {
	}
	
	// ===============================================================
	// Class Members
	// ===============================================================

	@Override
	protected final Point computeSize(final Composite composite, final int wHint, final int hHint, final boolean changed) {
		Point result;
		// The height hint is replaced with -1, so the content reports its natural height for the
		// given width. With no content, the area asks for only 0 by 1 and stays collapsed.
		if (content != null)
			result = content.computeSize(wHint, -1, changed);
		else
			result = new Point(0, 1);
		return result;
	}

	@Override
	protected final void layout(final Composite composite, final boolean changed) {
		// There is nothing to place when no section is shown, because the previous control has
		// already been hidden.
		if (content == null)
			return;
		
        final Rectangle rect = composite.getClientArea();

        // The content takes the full client area, so its final size matches whatever the parent
        // gave this composite after computeSize.
        content.setBounds(rect);
	}
	
	// ===============================================================
	// Internal Data
	// ===============================================================

	private CropRotateSection toolbarView;
	
}
