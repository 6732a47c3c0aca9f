package org.melleno.client.ui.imaging.imageeditor.editmode.brush.burndodge;

import org.melleno.client.ui.imaging.imageeditor.editmode.brush.BrushSettings;

/**
 * The burn/dodge brush settings: a brush that changes the exposure.
 */
public class BurnDodgeBrushSettings extends BrushSettings {

	private double exposure = 1.0;

	/**
	 * @return the exposure change in stops, -4..4; negative burns (darkens), positive dodges
	 */
	public double getExposure() {
		return exposure;
	}

	public void setExposure(double exposure) {
		this.exposure = exposure;
	}
}
