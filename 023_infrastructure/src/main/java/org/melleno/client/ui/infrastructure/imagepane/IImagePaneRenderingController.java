package org.melleno.client.ui.infrastructure.imagepane;

import org.melleno.client.ui.infrastructure.imagepane.painters.IImagePanePainter;

/**
 * Provides a way of getting images and painters to display the image in an
 * image pane.
 *
 */
public interface IImagePaneRenderingController {

	/**
	 * Gets the image width that the renderer is dealing with.
	 *
	 * @return image width
	 */
	int getImageWidth();

	/**
	 * Gets the image height that the renderer is dealing with
	 *
	 * @return image height
	 */
	int getImageHeight();

	/**
	 * Returns the image painter that will be used to draw the
	 * image that is being viewed
	 *
	 * @return image painter
	 */
	public IImagePanePainter getImagePainter();

	/**
	 * Returns the image overlay painter that will be used to draw the
	 * image that is being viewed after the <code>IImagePanePainter</code>
	 * has been used for painting
	 *
	 * @return image painter
	 */
	public IImagePanePainter getImageOverlayPainter();

}
