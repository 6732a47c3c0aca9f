package org.melleno.client.ui.infrastructure.color;

import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.PlatformUI;

/**
 * Creates colors.
 *
 */
public class ColorFactory {
	/**
	 * Gets singleton instance
	 *
	 * @return singleton instance
	 */
	public static ColorFactory getInstance() {
		return Singleton.instance;
	}

	/*
	 * This section is responsible for handling the singleton.
	 */
	@SuppressWarnings("unused")
	private static class Singleton {
		public static ColorFactory instance = new ColorFactory();
	}

	private ColorFactory() {
	}

	/**
	 * Returns a color object with the specified RGB values. Call
	 * <code>dispose()</code> on the returned object to prevent each
	 * color from leaking.
	 */
	public Color createColor(int redValue, int greenValue, int blueValue) {

		return new Color(
			PlatformUI.getWorkbench().getDisplay(),
			redValue,
			greenValue,
			blueValue
		);
	}
}
