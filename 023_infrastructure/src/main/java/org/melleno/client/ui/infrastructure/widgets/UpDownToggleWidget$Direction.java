/*
 * Two-value direction enum; getOpposite maps UP to DOWN and DOWN to UP.
 */
package org.melleno.client.ui.infrastructure.widgets;

public enum UpDownToggleWidget$Direction {
	UP, DOWN;

	public final UpDownToggleWidget$Direction getOpposite() {
		return this == UP ? DOWN : UP;
	}
}
