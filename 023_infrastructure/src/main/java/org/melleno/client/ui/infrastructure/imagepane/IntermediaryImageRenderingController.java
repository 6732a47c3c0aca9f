package org.melleno.client.ui.infrastructure.imagepane;

import java.awt.image.BufferedImage;

import org.melleno.client.ui.infrastructure.imagepane.painters.BufferedImagePanePainter;
import org.melleno.client.ui.infrastructure.imagepane.painters.IImagePanePainter;

/**
 * An intermediary rendering controller to support the "processing" image transition while a new image
 * is loading/processed, and reducing the effects of load/processing latency on startup and transition.
 */
public class IntermediaryImageRenderingController implements IImagePaneRenderingController {
	
	/** width of the image rendered in imagePainter */
	private int imageWidth;
	
	/** height of the image rendered in imagePainter */
	private int imageHeight;
	
	/** An image painter which paints a static bufferedImage into the Image Pane */
	private BufferedImagePanePainter imagePainter;


	public IntermediaryImageRenderingController(BufferedImage buffereredImage, ImagePaneGeometry geometry) {
		this.imageWidth = buffereredImage.getWidth();
		this.imageHeight = buffereredImage.getHeight();
		this.imagePainter = new BufferedImagePanePainter(buffereredImage, geometry);
	}
	
	
	//---------------------------------------- IImagePaneRenderingController Methods ----------------------------------------
	
	
	@Override
	public IImagePanePainter getImagePainter() {
		return imagePainter;
	}

	
	@Override
	public IImagePanePainter getImageOverlayPainter() {
		// There is never an overlay painter
		return null;
	}

	
	@Override
	public int getImageHeight() {
		return imageHeight;
	}

	
	@Override
	public int getImageWidth() {
		return imageWidth;
	}
	
}
