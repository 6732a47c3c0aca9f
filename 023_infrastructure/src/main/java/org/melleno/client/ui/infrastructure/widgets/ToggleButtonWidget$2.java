package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ToggleButtonWidget$2 extends MouseAdapter {

	private ToggleButtonWidget widget;

	ToggleButtonWidget$2(ToggleButtonWidget widget) {
		this.widget = widget;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		widget.handleMouseDown();
	}

	@Override
	public void mouseUp(MouseEvent e) {

		widget.handleMouseUp(e);
	}
}
