package org.melleno.client.ui.imaging.imageeditor.editmode.brush;

/**
 * The settings of a brush, as the brush settings widget sets them.
 */
public class BrushSettings {

	private double size = 20.0;
	private double feather = 0.5;
	private double opacity = 1.0;

	/**
	 * @return the brush radius in pane pixels
	 */
	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	/**
	 * @return the fading part of the radius, 0..1
	 */
	public double getFeather() {
		return feather;
	}

	public void setFeather(double feather) {
		this.feather = feather;
	}

	/**
	 * @return the strength of the brush, 0..1
	 */
	public double getOpacity() {
		return opacity;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}
}
