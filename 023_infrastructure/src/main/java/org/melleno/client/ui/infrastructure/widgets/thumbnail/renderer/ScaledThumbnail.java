package org.melleno.client.ui.infrastructure.widgets.thumbnail.renderer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.melleno.client.model.thumbnail.ActualThumbnailImage;

public final class ScaledThumbnail implements ThumbnailRenderer {

	private final ActualThumbnailImage image;
	private int width, height;

	/**
	 * Creates a new thumbnail image which will be rendered as a scale of the
	 * specified <code>ActualThumbnailImage</code>
	 * 
	 * @param actualImage
	 *            the <code>ActualThumbnailImage</code> to scale
	 */
	public ScaledThumbnail(ActualThumbnailImage actualImage) {
		this.image = actualImage;
		Rectangle bounds = this.image.getImage().getBounds();
		this.width = bounds.width;
		this.height = bounds.height;
	}

	/**
	 * Draws a single image from the original thumbnail image
	 */
	@Override
	public final void draw(GC gc, int imageX, int imageY, int width, int height) {

		gc.drawImage(this.image.getImage(), 0, 0, this.width, this.height, imageX, imageY, width, height);
	}

	@Override
	public final Point computeSize(int wHint, int hHint) {

		Point p;
		int expectedWidth, expectedHeight;

		if (wHint == SWT.DEFAULT && hHint == SWT.DEFAULT) {
			p = new Point(this.width, this.height);
		} else if (hHint != SWT.DEFAULT && wHint == SWT.DEFAULT) {
			expectedWidth = this.widthForHeight(hHint);
			p = new Point(expectedWidth, hHint);
		} else if (hHint == SWT.DEFAULT && wHint != SWT.DEFAULT) {
			expectedHeight = this.heightForWidth(wHint);
			p = new Point(wHint, expectedHeight);
		} else {
			if ((expectedWidth = this.widthForHeight(hHint)) <= wHint) {
				p = new Point(expectedWidth, hHint);
			} else {
				expectedHeight = this.heightForWidth(wHint);
				p = new Point(wHint, expectedHeight);
			}
		}

		return p;
	}

	/**
	 * Gets the height of the image at the given image width
	 * 
	 * @param width
	 *            the image width to use
	 * @return the height of the image if resized to the given width
	 */
	private int heightForWidth(int width) {
		return (int) (width * ((float) this.height / this.width));
	}

	/**
	 * Gets the width of the image at the given image height
	 * 
	 * @param height
	 *            the image height to use
	 * @return the width of the image if resized to the given height
	 */
	private int widthForHeight(int height) {
		return (int) (height * ((float) this.width / this.height));
	}
}
