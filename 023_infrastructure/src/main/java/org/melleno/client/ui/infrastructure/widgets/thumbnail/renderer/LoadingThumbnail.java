/*
 * Draws a placeholder thumbnail: the area is filled with the GC's current background and a shared
 * loading image is centered in it, while computeSize returns a square sized from the hints.
 */
package org.melleno.client.ui.infrastructure.widgets.thumbnail.renderer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.melleno.client.ui.infrastructure.icon.IconFactory;

public final class LoadingThumbnail implements ThumbnailRenderer {

	/**
	 * Loaded once when the class initializes and shared by every instance.
	 */
	private final static Image loadingImage = IconFactory.getInstance().createImage(
			"/thumbnailwidget/loading/thumbnailloading-regular.png");

	/**
	 * Draws the loading thumbnail
	 */
	@Override
	public final void draw(GC gc, int imageX, int imageY, int width, int height) {
		gc.fillRectangle(imageX, imageY, width, height);
		Rectangle bounds = LoadingThumbnail.loadingImage.getBounds();
		int imgWidth = bounds.width;
		int imgHeight = bounds.height;
		// Translate so loading image is centered
		imageX += (width - imgWidth) / 2;
		imageY += (height - imgHeight) / 2;
		gc.drawImage(LoadingThumbnail.loadingImage, imageX, imageY);
	}

	@Override
	public final Point computeSize(int wHint, int hHint) {
		Point p;
		int length;

		if (wHint == SWT.DEFAULT && hHint == SWT.DEFAULT) {
			length = 60;
		} else if (hHint != SWT.DEFAULT && wHint == SWT.DEFAULT) {
			length = hHint;
		} else if (hHint == SWT.DEFAULT && wHint != SWT.DEFAULT) {
			length = wHint;
		} else {
			// With both hints set, the smaller one keeps the square within both.
			length = Math.min(wHint, hHint);
		}

		// Example: the default 60 gives 480 / 10 = 48.
		length = (length << 3) / 10; // Approximation for length * 0.8

		p = new Point(length, length);

		return p;
	}

}
