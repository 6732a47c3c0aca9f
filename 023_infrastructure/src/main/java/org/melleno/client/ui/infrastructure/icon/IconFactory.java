package org.melleno.client.ui.infrastructure.icon;

import java.io.InputStream;

import javax.swing.ImageIcon;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.PGException;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.rw.load.ImageFileLoader;

/**
 * Handles the loading of icons.
 *
 */
public class IconFactory {
	/**
	 * Gets singleton instance
	 *
	 * @return singleton instance
	 */
	public static IconFactory getInstance() {
		return Singleton.instance;
	}

	/*
	 * This section is responsible for handling the singleton.
	 */
	@SuppressWarnings("unused")
	private static class Singleton {
		public static IconFactory instance = new IconFactory();
	}

	private IconFactory() {
	}

	/**
	 * Returns an <code>Image</code> specified by a given resource.
	 *
	 * This method will make the given color transparent in the
	 * specified image.
	 *
	 * @param resourcePath
	 * @param transparentColor
	 * @return image
	 */
	public Image createImage(String resourcePath, RGB transparentColor) {

		ImageData imageData = new ImageData(
			this.getClass().getResourceAsStream(resourcePath)
		);

		imageData.transparentPixel = imageData.palette.getPixel(
			transparentColor
		);

		Image result = new Image(getDisplay(), imageData);

		return result;
	}

	/**
	 * Returns an <code>Image</code> specified by a given resource.
	 *
	 * @param resourcePath
	 * @return image
	 */
	public Image createImage(String resourcePath) {

		// Get the resource as a stream
		InputStream resourceStream = this.getClass().getResourceAsStream(
			resourcePath
		);

		// If we got the resource, process it
		if (resourceStream == null) {
			throw new PGException("Failed to find resource: "+resourcePath); //$NON-NLS-1$
		} else {
			ImageData imageData = new ImageData(resourceStream);
			Image result = new Image(
				getDisplay(),
				imageData
			);
			return result;
		}
	}

	/**
	 * Creates an array of images that are created from the
	 * images in a GIF animation file
	 *
	 * @param resourcePath
	 * @return array of images
	 */
	public Image[] createAnimationImages(String resourcePath) {

		/*
		 * Get the resource
		 */
		InputStream stream = this.getClass().getResourceAsStream(
			resourcePath
		);

		// If the resource was not found, throw an exception
		if (stream == null) {
			throw new PGException("Failed to find resource: "+resourcePath); //$NON-NLS-1$
		}

		/*
		 * Create the images from the resource
		 */
		ImageLoader imageLoader = new ImageLoader();
		ImageData[] imageDatas = imageLoader.load(stream);
		Image[] images = new Image[imageDatas.length];
		for (int i = 0, max = imageDatas.length; i < max; i++) {

			/*
			 * Get the frame's image data
			 */
			ImageData imageData = imageDatas[i];

			/*
			 * Create image from the image data
			 */
			images[i] = new Image(getDisplay(), imageData);
		}
		return images;
	}

	/**
	 * Returns an <code>ImageIcon</code>
	 * @param path The resource path to the icon.
	 * @param description The icon's description
	 * @return The imageIcon; throws if the image could not be loaded
	 */
	public javax.swing.ImageIcon createImageIcon(String path, String description) {

		InputStream imageStream = this.getClass().getResourceAsStream(path);

		ImageContainer imageContainer = new ImageFileLoader().loadImageViaImageIO(path, imageStream, new FilenameUtility().createFilenameParts(path).getExtensionWithoutDot(), null, true, false);
		if (imageContainer == null) {
			throw new PGException("Failed to load image: "+path);
		}
		return new javax.swing.ImageIcon(imageContainer.getDisplayableImage(),description);
	}

	/**
	 * Returns the display to create images on
	 *
	 * @return display
	 */
	private static Display getDisplay() {

		Display display;
		// If the workbench is running, use its display
		if (PlatformUI.isWorkbenchRunning()) {
			display = PlatformUI.getWorkbench().getDisplay();
		}
		else {
			display = Display.getDefault();
		}
		return display;
	}

}
