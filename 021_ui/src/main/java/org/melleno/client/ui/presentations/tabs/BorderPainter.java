/*
 * A paint listener that draws a thin dark gray rectangle around the tab presentation's container
 * client area on every paint. It reads the container field directly from the presentation, which
 * it can do because that field is package-visible.
 */
package org.melleno.client.ui.presentations.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;

final class BorderPainter implements PaintListener {

	private TabPresentation presentation;
	
	BorderPainter(TabPresentation presentation) {
		this.presentation = presentation;
	}
	
	@Override
	public final void paintControl(PaintEvent e) {
		final Rectangle area = presentation.container.getClientArea();
		e.gc.setLineWidth(0);
		e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
		e.gc.drawRectangle(area.x, area.y, area.width, area.height);

	}

}
