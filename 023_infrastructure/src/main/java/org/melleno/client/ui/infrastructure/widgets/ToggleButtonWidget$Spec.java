/*
 * Mutable holder of three SWT images, one per button state, plus tooltip text.
 */
package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.graphics.Image;

public class ToggleButtonWidget$Spec {
	public Image unpressedImage;
	public Image toggledImage;
	public Image disabledImage;
	public String tooltipText;
}
