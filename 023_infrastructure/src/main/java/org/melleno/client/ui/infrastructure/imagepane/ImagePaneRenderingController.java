package org.melleno.client.ui.infrastructure.imagepane;

import javax.media.jai.PlanarImage;

import org.melleno.client.core.imaging.IImageModsSpec;
import org.melleno.client.core.imaging.IImageProcessor;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageProcessingHints;
import org.melleno.client.core.imaging.ImageProcessor;
import org.melleno.client.core.imaging.ImageProcessorOutput;
import org.melleno.client.service.imaging.imageservice.ImageProcessorHelper;
import org.melleno.client.ui.infrastructure.imagepane.painters.AbstractRenderingTiledPainter;
import org.melleno.client.ui.infrastructure.imagepane.painters.IImagePanePainter;
import org.melleno.client.ui.infrastructure.imagepane.painters.PrimaryOutputImagePainter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prepares the image painters required to paint the correct part of the image.
 */
public class ImagePaneRenderingController implements IImagePaneRenderingController {

	private Logger log = LoggerFactory.getLogger(getClass());
	
	/** The geometry maths for the image pane */
	private ImagePaneGeometry geometry;

	/** A copy of the original/base image, used for generating output images */
	private PlanarImage originalImage;
	
	/** A scaled copy of the original/base image, used for generating input images */
	private PlanarImage scaledImage;
	
	/** The image processor for unprocessed full size image */
	private IImageProcessor fullResProcessor;
	
	/** The image processor for low quality reduced size image */
	private IImageProcessor reducedResProcessor;
	
	/** The full resolution processor output */
	private ImageProcessorOutput fullResOutput;
	
	/** The reduced resolution processor output */
	private ImageProcessorOutput reducedResOutput;
	
	/** The primary image painter */
	private AbstractRenderingTiledPainter imagePainter;
	
	/** The overlay image painter */
	private AbstractRenderingTiledPainter overlayPainter;
	
	private int imageWidth;
	
	private int imageHeight;
	
	/** Used to detect when we are zooming in and out */
	private double lastZoomFactor;
	
	//-- Image Pane Rendering Controller --------------------------------------
	
	public ImagePaneRenderingController(PlanarImage originalImage, ImagePaneGeometry geometry) {
		this.originalImage = originalImage;
		this.geometry = geometry;
		
		this.fullResProcessor = createProcessor();
		this.fullResProcessor.setInputImage(originalImage);
		this.fullResProcessor.setScale(1.0);
		
		this.reducedResProcessor = createProcessor();
		
		imagePainter = new PrimaryOutputImagePainter(this);
	}
	
	
	public void init(IImageSpec originalSpec, IImageModsSpec imageModsSpec) {
		markRerender(originalSpec, imageModsSpec);
	}
	
	
	public synchronized void markRerender(IImageSpec originalSpec, IImageModsSpec imageModsSpec) {
		
		// Hand the image specs to both processors
		fullResProcessor.setImageSpec(originalSpec);
		fullResProcessor.setImageModsSpec(imageModsSpec);
		reducedResProcessor.setImageSpec(originalSpec);
		reducedResProcessor.setImageModsSpec(imageModsSpec);
		
		log.trace("Marking to rerender with image spec {} and image mods spec {}",
				originalSpec, imageModsSpec);
		
		// Drop the current outputs
		fullResOutput = null;
		reducedResOutput = null;
		
		// Kill the old image painters
		imagePainter.reset();
		if(overlayPainter != null) {
			overlayPainter.reset();
		}
		
		// re-cache the new image size details into this geometry controller
		imageWidth  = originalSpec.getEditedWidth();
		imageHeight = originalSpec.getEditedHeight();
	}

	/**
	 * Prepare an appropriate image
	 */
	public synchronized void prepareImages() {
		double zoomFactor = geometry.getZoomFactor();
		log.trace("Preparing images. renderingZoomFactor={}", zoomFactor);
		
		// Do we need an image processor reduced res instance?
		if(zoomFactor < 1.0) {
			// If we've just zoomed out, we may not already have a fully processed reduced res image
			if((zoomFactor != lastZoomFactor) || (reducedResOutput == null)) {
				// Create an unprocessed reduced res image
				log.trace("Creating unprocessed reduced-res image from unprocessed full-res image");
				scaledImage = scaleImage2(originalImage, zoomFactor);
				
				// Process the resulting unprocessed reduced res image
				log.trace("Processing unprocessed reduced-res image");
				reducedResProcessor.setInputImage(scaledImage);
				reducedResProcessor.setScale(zoomFactor);
				reducedResOutput = reducedResProcessor.processImage();
				
				// And finally create the new renderers.....
				applyReducedResRenderers();
			}
		} else {
			// Do we need to generate a processed output?
			if(fullResOutput == null) {
				// Make the full-res image
				log.trace("Processing unprocessed full-res image");
				fullResOutput = fullResProcessor.processImage();
				
				// Use this full-res image for full-res painter
				applyFullResRenderers();
			}
		}
		
		lastZoomFactor = zoomFactor;
	}


	/**
	 * Apply the new image renderers as an effect of prepareImage() being called
	 */
	private void applyReducedResRenderers() {
		imagePainter.createReducedResRenderer(reducedResOutput);
		if(overlayPainter != null) overlayPainter.createReducedResRenderer(reducedResOutput);
	}

	
	/**
	 * Apply the new image renderers as an effect of prepareImage() being called
	 */
	private void applyFullResRenderers() {
		imagePainter.createFullResRenderer(fullResOutput);
		if(overlayPainter != null) overlayPainter.createFullResRenderer(fullResOutput);
	}
	
	private void resetPainters() {
		imagePainter.reset();
		if(overlayPainter != null) overlayPainter.reset();
	}
	
	
	@Override
	public IImagePanePainter getImagePainter() {
		return imagePainter;
	}

	
	@Override
	public IImagePanePainter getImageOverlayPainter() {
		return overlayPainter;
	}

	
	public void setImageOverlayPainter(AbstractRenderingTiledPainter overlayPainter) {
		this.overlayPainter = overlayPainter;
	}

	
	public void dispose() {
		// Free the used up image processors
		if(this.fullResProcessor != null) {
			this.fullResProcessor.dispose();
			this.fullResProcessor = null;
		}
		
		if(this.reducedResProcessor != null) {
			this.reducedResProcessor.dispose();
			this.reducedResProcessor = null;
		}
		
		// Free the scaled copy of the image
		if(this.scaledImage != null) {
			scaledImage.dispose();
			scaledImage = null;
		}
	}
	

	//-- various private methods ----------------------------------------------

	
	/**
	 * Creates and return a new image processor with the correct settings for this controller
	 * @return a new IImageProcessor instance
	 */
	private static IImageProcessor createProcessor() {
		IImageProcessor result = new ImageProcessor();
		
		ImageProcessingHints hints = new ImageProcessingHints();
		hints.setCaching(true);
		result.setHints(hints);
		
		return result;
	}
	
	
	private static PlanarImage scaleImage2(PlanarImage base, double scale) {
		return (new ImageProcessorHelper()).scaleImage(base, scale);
	}
	
	//-- Getters and Setters --------------------------------------------------
	
	
	@Override
	public synchronized int getImageWidth() {
		return imageWidth;
	}

	@Override
	public synchronized int getImageHeight() {
		return imageHeight;
	}


	public ImagePaneGeometry getGeometry() {
		return geometry;
	}
	
}
