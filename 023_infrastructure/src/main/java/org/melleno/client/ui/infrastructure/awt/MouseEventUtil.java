/*
 * Static checks that classify AWT mouse events by button number and extended modifier masks.
 */
package org.melleno.client.ui.infrastructure.awt;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Mouse event util class
 *
 */
public class MouseEventUtil {
	private MouseEventUtil() {
	}

	public static boolean isButtonOneWithCtrlPressed(MouseEvent event) {
		// getButton reports the button that changed state, and the extended-mask bit test shows
		// whether Ctrl was held.
		return (event.getButton() == 1) && ((event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0);
	}

	public static boolean isButtonOneWithCtrlClicked(MouseEvent event) {
		return (event.getButton() == 1) && ((event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0);
	}

	public static boolean isButtonOneDown(MouseEvent event) {
		// Tests the held-button mask rather than getButton, so it shows whether button one is
		// down.
		return ((event.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) != 0);
	}

	public static boolean isButtonOneStateChange(MouseEvent event) {
		return event.getButton() == 1;
	}
}
