/*
 * Builds a fixed set of Java2D rendering hints that favor speed over smoothing: no dithering, no
 * antialiasing and nearest-neighbor interpolation, but quality color rendering.
 */
package org.melleno.client.service.imaging.legacy;

import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

public class RenderingHintsFactory {
	/**
	 * A new mutable map is built on each call, so callers may add or change hints without
	 * affecting other callers.
	 */
	public Map<RenderingHints.Key, Object> createDefaultRenderingHintsMap() {
		Map<RenderingHints.Key, Object> defaults = new HashMap<RenderingHints.Key, Object>();
		defaults.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
		defaults.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		defaults.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		defaults.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		return defaults;
	}

	/**
	 * Wraps a freshly built default map, so each call returns its own hints object.
	 */
	public RenderingHints createDefaultRenderingHints() {
		Map<RenderingHints.Key, Object> hintsMap = createDefaultRenderingHintsMap();
		return new RenderingHints(hintsMap);
	}
}
