package org.melleno.client.ui.imaging.imageeditor.crop.handles;

/**
 * Where a point lies relative to the crop selection: on one of its corner or edge handles,
 * inside it, outside it but on the image, or nowhere of interest.
 */
public enum HandlePosition {
	NONE,
	INSIDE,
	OUTSIDE,
	CORNER_NW,
	CORNER_NE,
	CORNER_SE,
	CORNER_SW,
	BOUNDARY_N,
	BOUNDARY_E,
	BOUNDARY_S,
	BOUNDARY_W;
}
