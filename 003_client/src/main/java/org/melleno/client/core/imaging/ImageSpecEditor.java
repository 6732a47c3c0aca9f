package org.melleno.client.core.imaging;

import java.awt.geom.Point2D;

import org.melleno.client.common.PGAssert;
import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.service.imaging.RectangleBounds;

/**
 * Makes edited copies of a spec; the spec it was made with is left as it is.
 */
public class ImageSpecEditor {

	private final ImageSpec imageSpec;

	/**
	 * @param imageSpec the spec to edit
	 */
	public ImageSpecEditor(IImageSpec imageSpec) {
		this.imageSpec = ImageSpec.asImageSpec(imageSpec);
	}

	/**
	 * @param adjustments adjustment values; those that are not set are left as they are
	 * @return the spec with the adjustments set
	 */
	public IImageSpec applyAdjustments(IImageAdjustmentsParameter adjustments) {
		PGAssert.assertNotNullParameter("adjustments", adjustments);
		PGAssert.assertTrue("Expected an ImageAdjustmentsParameter: " + adjustments,
				adjustments instanceof ImageAdjustmentsParameter);
		ImageSpec result = imageSpec.copy();
		result.getAdjustments().mergeFrom((ImageAdjustmentsParameter) adjustments);
		return result;
	}

	/**
	 * @param originalWidth the width of the loaded original image
	 * @param originalHeight the height of the loaded original image
	 * @return the spec with the original dimensions set and the edited dimensions worked out
	 */
	public IImageSpec resolveDeferredDimensions(int originalWidth, int originalHeight) {
		ImageSpec result = imageSpec.copy();
		result.setOriginalWidth(originalWidth);
		result.setOriginalHeight(originalHeight);
		result.updateEditedDimensions();
		return result;
	}

	/**
	 * @return the spec without edits: no rotation, crop, brush strokes or adjustments. The
	 *         orientation the image was imported with stays.
	 */
	public IImageSpec revertToOriginal() {
		ImageSpec result = imageSpec.copy();
		result.clearEdits();
		result.updateEditedDimensions();
		return result;
	}

	/**
	 * @return the spec turned a quarter clockwise
	 */
	public IImageSpec rotate90DegreesClockwise() {
		return rotate(1);
	}

	/**
	 * @return the spec turned a quarter counterclockwise
	 */
	public IImageSpec rotate90DegreesCounterclockwise() {
		return rotate(3);
	}

	private IImageSpec rotate(int clockwiseQuarterTurns) {
		ImageSpec result = imageSpec.copy();
		ImageOrientation[] rotations = ImageOrientation.values();
		result.setRotation(rotations[(imageSpec.getRotation().ordinal() + clockwiseQuarterTurns) % rotations.length]);
		result.updateEditedDimensions();
		return result;
	}

	/**
	 * Crops the image to a rectangle of the original image. Its angle levels (straightens) the
	 * image. Where the rectangle reaches out of the image, it is made smaller around its centre,
	 * keeping its proportions, until it lies inside.
	 * 
	 * @param cropBounds the crop rectangle in original image coordinates, possibly rotated
	 * @return the cropped spec
	 */
	public IImageSpec crop(RectangleBounds cropBounds) {
		PGAssert.assertNotNullParameter("cropBounds", cropBounds);
		Point2D.Double center = cropBounds.getCenter();
		Point2D.Double upperLeft = cropBounds.getUpperLeft();
		Point2D.Double upperRight = cropBounds.getUpperRight();
		double angle = Math.atan2(upperRight.y - upperLeft.y, upperRight.x - upperLeft.x);
		return crop(center.x, center.y, cropBounds.getWidth(), cropBounds.getHeight(), angle);
	}

	/**
	 * Levels (straightens) the image by turning its crop rectangle, the whole image if it is not
	 * cropped, to the angle. The rectangle is made smaller around its centre as far as needed to
	 * stay inside the image.
	 * 
	 * @param angle the level angle in radians, clockwise positive
	 * @return the levelled spec
	 */
	public IImageSpec level(double angle) {
		if (imageSpec.isCropped()) {
			return crop(imageSpec.getCropCenterX(), imageSpec.getCropCenterY(), imageSpec.getCropWidth(),
					imageSpec.getCropHeight(), angle);
		}
		int width = imageSpec.getOriginalWidth();
		int height = imageSpec.getOriginalHeight();
		return crop(width / 2.0, height / 2.0, width, height, angle);
	}

	/**
	 * @return the spec without crop and level
	 */
	public IImageSpec removeCrop() {
		ImageSpec result = imageSpec.copy();
		result.removeCrop();
		result.updateEditedDimensions();
		return result;
	}

	/**
	 * @param brushStroke a stroke to paint over the strokes already painted
	 * @return the spec with the stroke added
	 */
	public IImageSpec addBrushStroke(BrushStroke brushStroke) {
		PGAssert.assertNotNullParameter("brushStroke", brushStroke);
		ImageSpec result = imageSpec.copy();
		result.addBrushStroke(brushStroke);
		return result;
	}

	private IImageSpec crop(double centerX, double centerY, double width, double height, double angle) {
		double scale = 1.0;
		if (!imageSpec.hasDeferredDimensions()) {
			int imageWidth = imageSpec.getOriginalWidth();
			int imageHeight = imageSpec.getOriginalHeight();
			centerX = Math.max(0, Math.min(imageWidth, centerX));
			centerY = Math.max(0, Math.min(imageHeight, centerY));
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			for (int sx = -1; sx <= 1; sx += 2) {
				for (int sy = -1; sy <= 1; sy += 2) {
					// The corner's offset from the centre
					double dx = sx * width / 2 * cos - sy * height / 2 * sin;
					double dy = sx * width / 2 * sin + sy * height / 2 * cos;
					scale = Math.min(scale, fitScale(centerX, dx, imageWidth));
					scale = Math.min(scale, fitScale(centerY, dy, imageHeight));
				}
			}
		}
		ImageSpec result = imageSpec.copy();
		result.setCrop(centerX, centerY, width * scale, height * scale, angle);
		result.updateEditedDimensions();
		return result;
	}

	/**
	 * @return the largest factor f for which center + f * offset lies in 0..size
	 */
	private static double fitScale(double center, double offset, double size) {
		if (offset > 0) {
			return (size - center) / offset;
		} else if (offset < 0) {
			return center / -offset;
		}
		return Double.MAX_VALUE;
	}
}
