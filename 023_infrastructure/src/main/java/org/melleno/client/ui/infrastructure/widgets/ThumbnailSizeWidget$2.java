package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

class ThumbnailSizeWidget$2 implements MouseMoveListener {

	private ThumbnailSizeWidget widget;

	ThumbnailSizeWidget$2(ThumbnailSizeWidget widget) {
		this.widget = widget;
	}

	public void mouseMove(MouseEvent event) {
		if (!widget.dragging) { return; }
		int x = event.x;
		double newValue = widget.pixelToValue(x);
		if (newValue == widget.sizeTick) {
			return;
		}
		widget.sizeTick = newValue;
		widget.fireSelection();
		widget.redraw();
	}
}
