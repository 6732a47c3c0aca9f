package org.melleno.client.core.imaging;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

import org.melleno.client.common.PGException;
import org.melleno.client.service.imaging.RectangleBounds;

/**
 * Maps positions between the original image and the image processed by a spec: through the
 * crop (whose angle levels the image) and the clockwise quarter turns of orientation and
 * rotation. The image processor renders with the same mapping.
 */
public class ImageProcessorCoordinateMapper {

	private final AffineTransform originalToProcessed;

	private final AffineTransform processedToOriginal;

	private final double processedWidth;

	private final double processedHeight;

	/**
	 * A mapper between the original image and the processed image at full scale.
	 */
	public ImageProcessorCoordinateMapper(IImageSpec imageSpec) {
		this(imageSpec, imageSpec.getOriginalWidth(), imageSpec.getOriginalHeight(), 1.0);
	}

	/**
	 * A mapper between an original image of the given size, reduced by the scale, and the
	 * processed image reduced by the scale.
	 */
	ImageProcessorCoordinateMapper(IImageSpec imageSpec, double originalWidth, double originalHeight, double scale) {
		ImageSpec spec = ImageSpec.asImageSpec(imageSpec);
		double frameWidth = originalWidth;
		double frameHeight = originalHeight;
		// From the original to the frame: the crop rectangle turned back by its angle
		AffineTransform toFrame = new AffineTransform();
		if (spec.isCropped()) {
			frameWidth = spec.getCropWidth();
			frameHeight = spec.getCropHeight();
			toFrame.translate(frameWidth / 2, frameHeight / 2);
			toFrame.rotate(-spec.getLevelAngle());
			toFrame.translate(-spec.getCropCenterX(), -spec.getCropCenterY());
		}
		int quarterTurns = spec.getQuarterTurns();
		originalToProcessed = AffineTransform.getScaleInstance(scale, scale);
		originalToProcessed.concatenate(createQuarterTurns(quarterTurns, frameWidth, frameHeight));
		originalToProcessed.concatenate(toFrame);
		originalToProcessed.scale(1 / scale, 1 / scale);
		try {
			processedToOriginal = originalToProcessed.createInverse();
		} catch (NoninvertibleTransformException e) {
			throw new PGException("Image spec cannot be mapped: " + imageSpec, e);
		}
		boolean sideways = quarterTurns % 2 == 1;
		processedWidth = (sideways ? frameHeight : frameWidth) * scale;
		processedHeight = (sideways ? frameWidth : frameHeight) * scale;
	}

	/**
	 * Turns a frame of the given size clockwise by quarter turns, keeping it at the origin.
	 */
	private static AffineTransform createQuarterTurns(int quarterTurns, double width, double height) {
		switch (quarterTurns) {
		case 1:
			return new AffineTransform(0, 1, -1, 0, height, 0);
		case 2:
			return new AffineTransform(-1, 0, 0, -1, width, height);
		case 3:
			return new AffineTransform(0, -1, 1, 0, 0, width);
		default:
			return new AffineTransform();
		}
	}

	/**
	 * @return the transform from the original image to the processed image
	 */
	AffineTransform getOriginalToProcessed() {
		return new AffineTransform(originalToProcessed);
	}

	/**
	 * @return the width of the processed image (not rounded)
	 */
	double getProcessedWidth() {
		return processedWidth;
	}

	/**
	 * @return the height of the processed image (not rounded)
	 */
	double getProcessedHeight() {
		return processedHeight;
	}

	/**
	 * @return the position in the processed image of a position in the original image
	 */
	public Point2D.Double mapOriginalToProcessed(Point2D.Double originalPoint) {
		return (Point2D.Double) originalToProcessed.transform(originalPoint, new Point2D.Double());
	}

	/**
	 * @return the position in the original image of a position in the processed image
	 */
	public Point2D.Double mapProcessedToOriginal(Point2D.Double processedPoint) {
		return (Point2D.Double) processedToOriginal.transform(processedPoint, new Point2D.Double());
	}

	/**
	 * @return the rectangle in the processed image of a rectangle in the original image, each
	 *         vertex mapped
	 */
	public RectangleBounds mapOriginalToProcessed(RectangleBounds originalBounds) {
		return map(originalToProcessed, originalBounds);
	}

	/**
	 * @return the rectangle in the original image of a rectangle in the processed image, each
	 *         vertex mapped
	 */
	public RectangleBounds mapProcessedToOriginal(RectangleBounds processedBounds) {
		return map(processedToOriginal, processedBounds);
	}

	private static RectangleBounds map(AffineTransform transform, RectangleBounds bounds) {
		return new RectangleBounds(
				(Point2D.Double) transform.transform(bounds.getUpperLeft(), new Point2D.Double()),
				(Point2D.Double) transform.transform(bounds.getUpperRight(), new Point2D.Double()),
				(Point2D.Double) transform.transform(bounds.getLowerRight(), new Point2D.Double()),
				(Point2D.Double) transform.transform(bounds.getLowerLeft(), new Point2D.Double()));
	}
}
