package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Rectangle;

class ThumbnailSizeWidget$3 implements MouseWheelListener {

	private ThumbnailSizeWidget widget;

	ThumbnailSizeWidget$3(ThumbnailSizeWidget widget) {
		this.widget = widget;
	}

	public void mouseScrolled(MouseEvent e) {
		Rectangle clientArea = widget.getClientArea();
		if (!clientArea.contains(e.x, e.y)) { return; }
		double newValue = widget.sizeTick + widget.mouseWheelIncrement * Math.signum(e.count);
		double clampedValue = ThumbnailSizeWidget.clampValue(newValue);
		if (clampedValue == widget.sizeTick) { return; }
		widget.sizeTick = clampedValue;
		widget.fireSelection();
		widget.redraw();
	}
}
