package org.melleno.client.ui.infrastructure.widgets.thumbnail.renderer;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Interface to render an image as a thumbnail.
 * 
 */
public interface ThumbnailRenderer {

	/**
	 * Draws the thumbnail on the <code>GC</code> parameter using the given
	 * area.
	 * 
	 * @param gc
	 *            the <code>GC</code> on which to draw
	 * @param imageX
	 *            the x coordinate of the area available to draw in
	 * @param imageY
	 *            the y coordinate of the area available to draw in
	 * @param width
	 *            the width of the area available to draw in
	 * @param height
	 *            the height of the area available to draw in
	 */
	public void draw(GC gc, int imageX, int imageY, int width, int height);

	/**
	 * Returns a size that this renderer would have in a layout with the
	 * specified width and height constraints.
	 * 
	 * @param wHint
	 *            the width constraint for the image
	 * @param hHint
	 *            the height constraint for the image
	 * @return the size this renderer would have in a layout with the specified
	 *         width and height constraints
	 */
	public Point computeSize(int wHint, int hHint);
}
