/*
 * Handles mouse down on a tab button. It takes the part stored on the button, focuses it if it is
 * already current, and then selects it through both the site and the presentation.
 */
package org.melleno.client.ui.presentations.tabs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.ui.presentations.IPresentablePart;

final class TabMouseListener extends MouseAdapter {

	private TabPresentation presentation;
	
	TabMouseListener(TabPresentation presentation) {
		super();
		this.presentation = presentation;
	}

	@Override
	public final void mouseDown(MouseEvent e) {
		final TabButton p = (TabButton) e.widget;
		final IPresentablePart part = TabPresentation.getPart(p);
		if (part != null) {
			if(part == presentation.current) {
				part.setFocus();
			}
			presentation.getSite().selectPart(part);
			presentation.selectPart(part);
		}
	}
}
