package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ThumbnailSizeWidget$4 implements Listener {

	private ThumbnailSizeWidget widget;

	ThumbnailSizeWidget$4(ThumbnailSizeWidget widget) {
		this.widget = widget;
	}

	public void handleEvent(Event event) {
		widget.paint(event);
	}
}
