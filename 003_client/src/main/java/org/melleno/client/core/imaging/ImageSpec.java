package org.melleno.client.core.imaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.melleno.client.common.PGAssert;
import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.service.imaging.RectangleBounds;

/**
 * The image spec as it is persisted: the fields below are stored as XStream XML by
 * {@link org.melleno.client.core.imaging.dao.ImageSpecData}, but for the four dimensions, which
 * it keeps in columns of their own. Only an {@link ImageSpecEditor} changes a spec, on a copy.
 */
public class ImageSpec implements IImageSpec {

	/** The orientation the image was imported with. */
	private ImageOrientation orientation = ImageOrientation.NO_ROTATION;

	/** The user's clockwise rotation, on top of the orientation. */
	private ImageOrientation rotation = ImageOrientation.NO_ROTATION;

	private boolean cropped;

	private double cropCenterX;

	private double cropCenterY;

	private double cropWidth;

	private double cropHeight;

	/** The angle of the crop rectangle in radians, the level angle. */
	private double cropAngle;

	private List<BrushStroke> brushStrokes = new ArrayList<BrushStroke>();

	private ImageAdjustmentsParameter adjustments = new ImageAdjustmentsParameter();

	private int originalWidth;

	private int originalHeight;

	private int editedWidth;

	private int editedHeight;

	/**
	 * Used by XStream.
	 */
	private ImageSpec() {
	}

	/**
	 * A spec without edits whose dimensions are deferred until the image is loaded.
	 * 
	 * @param orientation the orientation the image was imported with, null for none
	 */
	public ImageSpec(ImageOrientation orientation) {
		if (orientation != null) {
			this.orientation = orientation;
		}
	}

	/**
	 * A spec without edits for an image of the given size, in its original orientation.
	 */
	public ImageSpec(int originalWidth, int originalHeight) {
		this.originalWidth = originalWidth;
		this.originalHeight = originalHeight;
		updateEditedDimensions();
	}

	/**
	 * @return the spec as an ImageSpec; every spec is one
	 */
	static ImageSpec asImageSpec(IImageSpec imageSpec) {
		PGAssert.assertNotNullParameter("imageSpec", imageSpec);
		PGAssert.assertTrue("Expected an ImageSpec: " + imageSpec, imageSpec instanceof ImageSpec);
		return (ImageSpec) imageSpec;
	}

	ImageSpec copy() {
		ImageSpec copy = new ImageSpec();
		copy.orientation = orientation;
		copy.rotation = rotation;
		copy.cropped = cropped;
		copy.cropCenterX = cropCenterX;
		copy.cropCenterY = cropCenterY;
		copy.cropWidth = cropWidth;
		copy.cropHeight = cropHeight;
		copy.cropAngle = cropAngle;
		copy.brushStrokes = new ArrayList<BrushStroke>(brushStrokes);
		copy.adjustments = adjustments.copy();
		copy.originalWidth = originalWidth;
		copy.originalHeight = originalHeight;
		copy.editedWidth = editedWidth;
		copy.editedHeight = editedHeight;
		return copy;
	}

	/**
	 * Sets the edited dimensions from the original dimensions, the crop and the rotations.
	 */
	void updateEditedDimensions() {
		if (hasDeferredDimensions()) {
			editedWidth = 0;
			editedHeight = 0;
			return;
		}
		int frameWidth = cropped ? Math.max(1, (int) Math.round(cropWidth)) : originalWidth;
		int frameHeight = cropped ? Math.max(1, (int) Math.round(cropHeight)) : originalHeight;
		boolean sideways = getQuarterTurns() % 2 == 1;
		editedWidth = sideways ? frameHeight : frameWidth;
		editedHeight = sideways ? frameWidth : frameHeight;
	}

	/**
	 * @return the number of clockwise quarter turns of orientation and rotation together, 0..3
	 */
	int getQuarterTurns() {
		// The orientations are declared in clockwise quarter turns: NO_ROTATION, ROTATE_90, ...
		return (orientation.ordinal() + rotation.ordinal()) % 4;
	}

	void setRotation(ImageOrientation rotation) {
		this.rotation = rotation;
	}

	/**
	 * Sets the crop rectangle by its centre, size and angle.
	 */
	void setCrop(double centerX, double centerY, double width, double height, double angle) {
		cropped = true;
		cropCenterX = centerX;
		cropCenterY = centerY;
		cropWidth = width;
		cropHeight = height;
		cropAngle = angle;
	}

	void removeCrop() {
		cropped = false;
		cropCenterX = 0;
		cropCenterY = 0;
		cropWidth = 0;
		cropHeight = 0;
		cropAngle = 0;
	}

	boolean isCropped() {
		return cropped;
	}

	double getCropCenterX() {
		return cropCenterX;
	}

	double getCropCenterY() {
		return cropCenterY;
	}

	double getCropWidth() {
		return cropWidth;
	}

	double getCropHeight() {
		return cropHeight;
	}

	void addBrushStroke(BrushStroke brushStroke) {
		brushStrokes.add(brushStroke);
	}

	void clearEdits() {
		rotation = ImageOrientation.NO_ROTATION;
		removeCrop();
		brushStrokes.clear();
		adjustments = new ImageAdjustmentsParameter();
	}

	/**
	 * @return the adjustments as held, unset ones null
	 */
	ImageAdjustmentsParameter getAdjustments() {
		return adjustments;
	}

	void setAdjustments(ImageAdjustmentsParameter adjustments) {
		this.adjustments = adjustments;
	}

	@Override
	public int getOriginalWidth() {
		return originalWidth;
	}

	public void setOriginalWidth(int originalWidth) {
		this.originalWidth = originalWidth;
	}

	@Override
	public int getOriginalHeight() {
		return originalHeight;
	}

	public void setOriginalHeight(int originalHeight) {
		this.originalHeight = originalHeight;
	}

	@Override
	public int getEditedWidth() {
		return editedWidth;
	}

	public void setEditedWidth(int editedWidth) {
		this.editedWidth = editedWidth;
	}

	@Override
	public int getEditedHeight() {
		return editedHeight;
	}

	public void setEditedHeight(int editedHeight) {
		this.editedHeight = editedHeight;
	}

	@Override
	public boolean hasDeferredDimensions() {
		return originalWidth <= 0 || originalHeight <= 0;
	}

	@Override
	public boolean hasEdits() {
		return rotation != ImageOrientation.NO_ROTATION || cropped || !brushStrokes.isEmpty()
				|| AdjustmentsRenderer.changesPixels(ImageAdjustmentsParameter.fromImageSpec(this));
	}

	@Override
	public ImageOrientation getOrientation() {
		return orientation;
	}

	@Override
	public ImageOrientation getRotation() {
		return rotation;
	}

	@Override
	public RectangleBounds getCropBounds() {
		if (!cropped) {
			return null;
		}
		return new RectangleBounds(cropCenterX, cropCenterY, cropWidth, cropHeight, cropAngle);
	}

	@Override
	public double getLevelAngle() {
		return cropAngle;
	}

	@Override
	public List<BrushStroke> getBrushStrokes() {
		return Collections.unmodifiableList(brushStrokes);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ImageSpec other = (ImageSpec) obj;
		return orientation == other.orientation && rotation == other.rotation && cropped == other.cropped
				&& cropCenterX == other.cropCenterX && cropCenterY == other.cropCenterY
				&& cropWidth == other.cropWidth && cropHeight == other.cropHeight && cropAngle == other.cropAngle
				&& brushStrokes.equals(other.brushStrokes) && adjustments.equals(other.adjustments)
				&& originalWidth == other.originalWidth && originalHeight == other.originalHeight
				&& editedWidth == other.editedWidth && editedHeight == other.editedHeight;
	}

	@Override
	public int hashCode() {
		int result = orientation.hashCode();
		result = 31 * result + rotation.hashCode();
		result = 31 * result + Arrays.hashCode(new double[] { cropCenterX, cropCenterY, cropWidth, cropHeight, cropAngle });
		result = 31 * result + brushStrokes.hashCode();
		result = 31 * result + adjustments.hashCode();
		result = 31 * result + originalWidth;
		result = 31 * result + originalHeight;
		return result;
	}

	@Override
	public String toString() {
		return "ImageSpec [" + originalWidth + "x" + originalHeight + " -> " + editedWidth + "x" + editedHeight
				+ ", orientation=" + orientation + ", rotation=" + rotation
				+ (cropped ? ", crop=" + getCropBounds() + " at " + Math.toDegrees(cropAngle) + " degrees" : "")
				+ ", brushStrokes=" + brushStrokes.size() + ", " + adjustments + "]";
	}
}
