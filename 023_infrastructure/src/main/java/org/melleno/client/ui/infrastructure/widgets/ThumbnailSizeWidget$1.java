package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ThumbnailSizeWidget$1 extends MouseAdapter {

	private ThumbnailSizeWidget widget;

	ThumbnailSizeWidget$1(ThumbnailSizeWidget widget) {
		this.widget = widget;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		widget.dragging = true;
		int x = e.x;
		double newValue = widget.pixelToValue(x);
		if (newValue == widget.sizeTick) {
			return;
		}
		widget.sizeTick = newValue;
		widget.fireSelection();
		widget.redraw();
	}

	@Override
	public void mouseUp(MouseEvent e) {
		widget.dragging = false;
	}
}
