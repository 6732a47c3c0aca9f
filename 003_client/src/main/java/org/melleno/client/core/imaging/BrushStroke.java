package org.melleno.client.core.imaging;

import java.awt.geom.Point2D;
import java.util.Arrays;

/**
 * One stroke of the clone brush or of the burn/dodge brush: a brush of a radius dragged through
 * a series of points, in original image coordinates. The brush is at full strength inside
 * radius * (1 - feather) and fades out to the radius. A stroke never changes once made;
 * {@link #extendTo(double, double)} makes a longer copy.
 */
public class BrushStroke {

	/** true for the clone brush, false for the burn/dodge brush. */
	private boolean cloning;

	private double radius;

	private double feather;

	private double opacity;

	private double exposure;

	private double sourceOffsetX;

	private double sourceOffsetY;

	/** x0, y0, x1, y1, ... */
	private double[] points = new double[0];

	/**
	 * Used by XStream.
	 */
	private BrushStroke() {
	}

	/**
	 * A clone stroke without points, copying the pixels at the offset from each point of the stroke.
	 * 
	 * @param radius the brush radius in original image pixels
	 * @param feather the fading part of the radius, 0..1
	 * @param opacity the strength of the brush, 0..1
	 * @param sourceOffsetX the horizontal distance from the painted pixels to their source
	 * @param sourceOffsetY the vertical distance from the painted pixels to their source
	 */
	public static BrushStroke createCloneStroke(double radius, double feather, double opacity, double sourceOffsetX,
			double sourceOffsetY) {
		BrushStroke stroke = new BrushStroke();
		stroke.cloning = true;
		stroke.radius = radius;
		stroke.feather = feather;
		stroke.opacity = opacity;
		stroke.sourceOffsetX = sourceOffsetX;
		stroke.sourceOffsetY = sourceOffsetY;
		return stroke;
	}

	/**
	 * A burn/dodge stroke without points, changing the exposure under the brush.
	 * 
	 * @param radius the brush radius in original image pixels
	 * @param feather the fading part of the radius, 0..1
	 * @param opacity the strength of the brush, 0..1
	 * @param exposure the exposure change in stops at full strength, -4..4; negative burns
	 *        (darkens), positive dodges (lightens)
	 */
	public static BrushStroke createBurnDodgeStroke(double radius, double feather, double opacity, double exposure) {
		BrushStroke stroke = new BrushStroke();
		stroke.radius = radius;
		stroke.feather = feather;
		stroke.opacity = opacity;
		stroke.exposure = exposure;
		return stroke;
	}

	/**
	 * @return a copy of this stroke that continues to the given point
	 */
	public BrushStroke extendTo(double x, double y) {
		BrushStroke stroke = new BrushStroke();
		stroke.cloning = cloning;
		stroke.radius = radius;
		stroke.feather = feather;
		stroke.opacity = opacity;
		stroke.exposure = exposure;
		stroke.sourceOffsetX = sourceOffsetX;
		stroke.sourceOffsetY = sourceOffsetY;
		stroke.points = Arrays.copyOf(points, points.length + 2);
		stroke.points[points.length] = x;
		stroke.points[points.length + 1] = y;
		return stroke;
	}

	/**
	 * @return true for a clone stroke, false for a burn/dodge stroke
	 */
	public boolean isCloning() {
		return cloning;
	}

	/**
	 * @return the brush radius in original image pixels
	 */
	public double getRadius() {
		return radius;
	}

	/**
	 * @return the fading part of the radius, 0..1
	 */
	public double getFeather() {
		return feather;
	}

	/**
	 * @return the strength of the brush, 0..1
	 */
	public double getOpacity() {
		return opacity;
	}

	/**
	 * @return the exposure change in stops of a burn/dodge stroke
	 */
	public double getExposure() {
		return exposure;
	}

	/**
	 * @return the horizontal distance from the pixels a clone stroke paints to their source
	 */
	public double getSourceOffsetX() {
		return sourceOffsetX;
	}

	/**
	 * @return the vertical distance from the pixels a clone stroke paints to their source
	 */
	public double getSourceOffsetY() {
		return sourceOffsetY;
	}

	/**
	 * @return the number of points of the stroke
	 */
	public int getPointCount() {
		return points.length / 2;
	}

	/**
	 * @return the point at the index, in original image coordinates
	 */
	public Point2D.Double getPoint(int index) {
		return new Point2D.Double(points[2 * index], points[2 * index + 1]);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BrushStroke other = (BrushStroke) obj;
		return cloning == other.cloning && radius == other.radius && feather == other.feather && opacity == other.opacity
				&& exposure == other.exposure && sourceOffsetX == other.sourceOffsetX
				&& sourceOffsetY == other.sourceOffsetY && Arrays.equals(points, other.points);
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(points) + Arrays.hashCode(new double[] { radius, feather, opacity, exposure });
	}
}
