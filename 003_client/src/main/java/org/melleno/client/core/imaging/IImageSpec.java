package org.melleno.client.core.imaging;

import java.util.List;

import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.service.imaging.RectangleBounds;

/**
 * The non-destructive edits of an image: the orientation it was imported with, the 90 degree
 * rotations, the crop (whose angle is the level), the brush strokes and the adjustments.
 * A spec never changes once made; an {@link ImageSpecEditor} makes edited copies.
 * Positions are in pixels of the original (unprocessed) image. The processed image is the
 * original with the brush strokes applied, cut to the crop, turned by the orientation and the
 * rotation, then adjusted.
 */
public interface IImageSpec {

	/**
	 * @return the width of the original image, 0 while the dimensions are deferred
	 */
	int getOriginalWidth();

	/**
	 * @return the height of the original image, 0 while the dimensions are deferred
	 */
	int getOriginalHeight();

	/**
	 * @return the width of the processed image at full scale, 0 while the dimensions are deferred
	 */
	int getEditedWidth();

	/**
	 * @return the height of the processed image at full scale, 0 while the dimensions are deferred
	 */
	int getEditedHeight();

	/**
	 * @return true if the original dimensions are not known yet (a spec made at import);
	 *         they are resolved with {@link ImageSpecEditor#resolveDeferredDimensions(int, int)}
	 *         once the original image is loaded
	 */
	boolean hasDeferredDimensions();

	/**
	 * @return true if the spec changes the image: a rotation, a crop, a brush stroke or an
	 *         adjustment. The orientation the image was imported with is no edit.
	 */
	boolean hasEdits();

	/**
	 * @return the orientation the image was imported with (from its Exif data)
	 */
	ImageOrientation getOrientation();

	/**
	 * @return the clockwise rotation made by the user, applied on top of the orientation
	 */
	ImageOrientation getRotation();

	/**
	 * @return the crop rectangle in original image coordinates, possibly rotated by the level
	 *         angle; null if the image is not cropped
	 */
	RectangleBounds getCropBounds();

	/**
	 * @return the level (straighten) angle in radians, the angle of the crop rectangle
	 *         (clockwise positive); 0 if the image is not cropped
	 */
	double getLevelAngle();

	/**
	 * @return the brush strokes in the order they were painted (unmodifiable)
	 */
	List<BrushStroke> getBrushStrokes();
}
