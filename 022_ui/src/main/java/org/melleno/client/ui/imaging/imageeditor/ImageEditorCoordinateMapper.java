package org.melleno.client.ui.imaging.imageeditor;

import java.awt.geom.Point2D;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageProcessorCoordinateMapper;
import org.melleno.client.service.imaging.RectangleBounds;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneGeometry;

public class ImageEditorCoordinateMapper {
	private final ImageEditorController controller;

	ImageEditorCoordinateMapper(ImageEditorController controller) {
		this.controller = controller;
    }

	/**
	 * Maps the passed point from the original image into the current displayed device point
	 */
	public Point2D.Double mapOriginalImageToPane(Point2D.Double originalImagePoint) {
		if (originalImagePoint == null) {
			return null;
		}
		
		// Map from original image point to image spec point
		ImageProcessorCoordinateMapper processingMapper = createProcessorMapper();
		Point2D.Double imageSpecPoint = processingMapper.mapOriginalToProcessed(originalImagePoint);
		
		// Map from image spec point to displayed device point
		ImagePaneGeometry geometry = getPaneGeometry();
		Point2D.Double devicePoint = geometry.imageToPane(imageSpecPoint);

		return devicePoint;
	}

	/**
	 * Maps the passed pane point into a point in the original image
	 */
	public Point2D.Double mapPaneToOriginalImage(Point2D.Double paneImagePoint) {
		if (paneImagePoint == null) {
			return null;
		}
		
		// Map from pane point to image spec point
		ImagePaneGeometry geometry = getPaneGeometry();
		Point2D.Double imageSpecPoint = geometry.paneToImage(paneImagePoint);

		// Map from image spec point to original image point
		ImageProcessorCoordinateMapper processingMapper = createProcessorMapper();
		Point2D.Double originalImagePoint = processingMapper.mapProcessedToOriginal(imageSpecPoint);
		
		return originalImagePoint;
	}
	
	/**
	 * Maps the given rectangle from the displayed image's coordinates into pane coordinates.
	 */
	public RectangleBounds mapProcessedImageToPane(RectangleBounds bounds) {
		if (bounds == null) {
			return null;
		}
		ImagePaneGeometry geometry = getPaneGeometry();
		RectangleBounds result = geometry.imageToPane(bounds);
		return result;
	}
	
	/**
	 * Maps the given rectangle from the original image coordinates into pane coordinates.
	 */
	public RectangleBounds mapOriginalImageToPane(RectangleBounds bounds) {
		if (bounds == null) {
			return null;
		}
		ImageProcessorCoordinateMapper processingMapper = createProcessorMapper();
        RectangleBounds alignedBounds = processingMapper.mapOriginalToProcessed(bounds);

		ImagePaneGeometry geometry = getPaneGeometry();
        RectangleBounds result = geometry.imageToPane(alignedBounds);
		return result;
	}

	/**
	 * Maps the given rectangle from the pane coordinates back into the original image coordinates.
	 */
	public RectangleBounds mapPaneToOriginalImage(RectangleBounds bounds) {
		if (bounds == null) {
			return null;
		}
		
		// Map from pane rectangle to image spec rectangle
		ImagePaneGeometry geometry = getPaneGeometry();
        RectangleBounds alignedBounds = geometry.paneToImage(bounds);

		// Map from image spec rectangle to original image rectangle
		ImageProcessorCoordinateMapper processingMapper = createProcessorMapper();
        RectangleBounds originalImageBounds = processingMapper.mapProcessedToOriginal(alignedBounds);
		
		return originalImageBounds;
	}

	/**
	 * Maps the given double length in pane coordinates into a length in processed image coordinates
	 */
	public double paneToImage(double length) {
		ImagePaneGeometry geometry = getPaneGeometry();
		return geometry.paneToImage(length);
	}

	/**
	 * Maps the given double length in processed image coordinates into a length in pane coordinates
	 */
	public double imageToPane(double length) {
		ImagePaneGeometry geometry = getPaneGeometry();
		return geometry.imageToPane(length);
	}
	
	
	private ImagePaneGeometry getPaneGeometry() {
		ImagePaneGeometry paneGeometry = controller.getImagePaneGeometry();
		return paneGeometry;
	}

	private ImageProcessorCoordinateMapper createProcessorMapper() {
		IImageSpec displayedImage = controller.getDisplayImageSpec();
		ImageProcessorCoordinateMapper processingMapper = new ImageProcessorCoordinateMapper(displayedImage);
		return processingMapper;
	}

}
