package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

class ToggleButtonWidget$3 implements MouseMoveListener {

	private ToggleButtonWidget widget;

	ToggleButtonWidget$3(ToggleButtonWidget widget) {
		this.widget = widget;
	}

	public void mouseMove(MouseEvent event) {
		widget.handleMouseMove(event);
	}
}
