package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ToggleButtonWidget$1 implements Listener {

	private ToggleButtonWidget widget;

	ToggleButtonWidget$1(ToggleButtonWidget widget) {
		this.widget = widget;
	}

	public void handleEvent(Event event) {
		widget.paint(event);
	}
}
