/*
 * Paints brush strokes onto the pixel array of an RGB image. The public paint walks the strokes in
 * order, and the private paint bounds each stroke to the pixels it can reach. createMask then
 * builds a 0..1 strength map over that box by stamping discs along the scaled points. Each masked
 * pixel is either blended towards the pixel at the clone offset or multiplied by an exposure
 * factor. Strokes apply one after another, so a later stroke sees the result of the earlier ones.
 */
package org.melleno.client.core.imaging;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Paints brush strokes on an RGB image of the original, possibly reduced by a scale.
 */
final class BrushRenderer {

	private BrushRenderer() {
	}

	/**
	 * Paints the strokes in order on the image.
	 * 
	 * @param image an image of type TYPE_INT_RGB, changed in place
	 * @param strokes the strokes, in original image coordinates
	 * @param scale the size of the image relative to the original
	 */
	static void paint(BufferedImage image, List<BrushStroke> strokes, double scale) {
		for (BrushStroke stroke : strokes) {
			// A stroke without points has no area and is skipped.
			if (stroke.getPointCount() > 0) {
				paint(image, stroke, scale);
			}
		}
	}

	private static void paint(BufferedImage image, BrushStroke stroke, double scale) {
		int width = image.getWidth();
		int height = image.getHeight();
		// Floors the scaled radius at half a pixel, so a heavily reduced brush still reaches a
		// pixel.
		double radius = Math.max(0.5, stroke.getRadius() * scale);
		// The area the stroke touches
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (int i = 0; i < stroke.getPointCount(); i++) {
			Point2D.Double point = stroke.getPoint(i);
			minX = Math.min(minX, point.x * scale);
			minY = Math.min(minY, point.y * scale);
			maxX = Math.max(maxX, point.x * scale);
			maxY = Math.max(maxY, point.y * scale);
		}
		int left = Math.max(0, (int) Math.floor(minX - radius));
		int top = Math.max(0, (int) Math.floor(minY - radius));
		// The +1 makes right and bottom exclusive ends; the box is also clipped to the image.
		int right = Math.min(width, (int) Math.ceil(maxX + radius) + 1);
		int bottom = Math.min(height, (int) Math.ceil(maxY + radius) + 1);
		// Reached when the stroke lies wholly outside the image.
		if (left >= right || top >= bottom) {
			return;
		}
		float[] mask = createMask(stroke, scale, radius, left, top, right - left, bottom - top);
		int[] data = AdjustmentsRenderer.pixels(image);
		// Clone strokes copy from the pixels as they were before the stroke
		int[] before = stroke.isCloning() ? data.clone() : null;
		int offsetX = (int) Math.round(stroke.getSourceOffsetX() * scale);
		int offsetY = (int) Math.round(stroke.getSourceOffsetY() * scale);
		double opacity = stroke.getOpacity();
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				double strength = mask[(y - top) * (right - left) + (x - left)] * opacity;
				if (strength <= 0) {
					continue;
				}
				int pixel = data[y * width + x];
				int r = (pixel >> 16) & 0xff;
				int g = (pixel >> 8) & 0xff;
				int b = pixel & 0xff;
				if (stroke.isCloning()) {
					int sourceX = x + offsetX;
					int sourceY = y + offsetY;
					// Pixels whose source falls outside the image keep their colour.
					if (sourceX < 0 || sourceY < 0 || sourceX >= width || sourceY >= height) {
						continue;
					}
					int source = before[sourceY * width + sourceX];
					r = AdjustmentsRenderer.toByte(r + (((source >> 16) & 0xff) - r) * strength);
					g = AdjustmentsRenderer.toByte(g + (((source >> 8) & 0xff) - g) * strength);
					b = AdjustmentsRenderer.toByte(b + ((source & 0xff) - b) * strength);
				} else {
					// One stop at strength 0.5 gives 2^0.5, about 1.41 times each channel;
					// negative exposure darkens by the same rule.
					double factor = Math.pow(2, stroke.getExposure() * strength);
					r = AdjustmentsRenderer.toByte(r * factor);
					g = AdjustmentsRenderer.toByte(g * factor);
					b = AdjustmentsRenderer.toByte(b * factor);
				}
				data[y * width + x] = (r << 16) | (g << 8) | b;
			}
		}
	}

	/**
	 * @return the strength of the brush (0..1) over the area, stamped along the stroke; where
	 *         stamps overlap the strongest counts
	 */
	private static float[] createMask(BrushStroke stroke, double scale, double radius, int left, int top, int width,
			int height) {
		float[] mask = new float[width * height];
		// Feather is clamped to 0..1; radius 10 with feather 0.3 gives a full-strength core of
		// radius 7.
		double hardRadius = radius * (1 - Math.max(0, Math.min(1, stroke.getFeather())));
		// Stamps are no more than a quarter radius apart, but never closer than half a pixel.
		double spacing = Math.max(0.5, radius / 4);
		Point2D.Double previous = null;
		for (int i = 0; i < stroke.getPointCount(); i++) {
			Point2D.Double point = stroke.getPoint(i);
			// getPoint returns a new point, so scaling it here leaves the stroke itself unchanged.
			point.x *= scale;
			point.y *= scale;
			if (previous == null) {
				stamp(mask, point.x, point.y, radius, hardRadius, left, top, width, height);
			} else {
				double distance = previous.distance(point);
				// Steps start at 1 because the previous point is already stamped; a gap of 10 with
				// spacing 2.5 gives stamps at a quarter, a half and three quarters of the way, and
				// at the point itself.
				int steps = Math.max(1, (int) Math.ceil(distance / spacing));
				for (int step = 1; step <= steps; step++) {
					double t = (double) step / steps;
					stamp(mask, previous.x + (point.x - previous.x) * t, previous.y + (point.y - previous.y) * t,
							radius, hardRadius, left, top, width, height);
				}
			}
			previous = point;
		}
		return mask;
	}

	private static void stamp(float[] mask, double centerX, double centerY, double radius, double hardRadius, int left,
			int top, int width, int height) {
		int fromX = Math.max(left, (int) Math.floor(centerX - radius));
		int toX = Math.min(left + width - 1, (int) Math.ceil(centerX + radius));
		int fromY = Math.max(top, (int) Math.floor(centerY - radius));
		int toY = Math.min(top + height - 1, (int) Math.ceil(centerY + radius));
		for (int y = fromY; y <= toY; y++) {
			for (int x = fromX; x <= toX; x++) {
				double distance = Math.hypot(x + 0.5 - centerX, y + 0.5 - centerY);
				if (distance >= radius) {
					continue;
				}
				// With radius 10 and hard radius 7, a distance of 8.5 gives strength 0.5. With no
				// feather the hard radius equals the radius, so every distance that reaches here
				// is within it and the division is never evaluated.
				float strength = distance <= hardRadius ? 1f : (float) ((radius - distance) / (radius - hardRadius));
				int index = (y - top) * width + (x - left);
				// Taking the maximum stops overlapping stamps from adding up beyond full strength.
				mask[index] = Math.max(mask[index], strength);
			}
		}
	}
}
