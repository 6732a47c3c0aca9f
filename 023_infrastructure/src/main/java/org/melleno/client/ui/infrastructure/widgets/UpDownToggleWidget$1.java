package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpDownToggleWidget$1 extends SelectionAdapter {

	private UpDownToggleWidget widget;

	UpDownToggleWidget$1(UpDownToggleWidget widget) {
		this.widget = widget;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		UpDownToggleWidget$Direction currentDirection = widget.getDirection();
		UpDownToggleWidget$Direction opposite = currentDirection.getOpposite();
		widget.setDirection(opposite);
	}
}
