/*
 * Classifies a mouse point against a crop selection quadrilateral and the image bounds, and keeps
 * a moved four-point shape inside a bounding rectangle. locateRegion builds throwaway
 * java.awt.Polygon hit areas on each call: a tolerance square around each selection corner and a
 * band along each side. It returns the first HandlePosition whose area holds the point, and
 * otherwise falls back to OUTSIDE, INSIDE or NONE. areAllInside and clampQuad compare four points
 * against a rectangle on rounded coordinates; clampQuad translates all four points together so the
 * shape is kept. Only the constant tolerance is shared between calls.
 */
package org.melleno.client.ui.imaging.imageeditor.crop.handles;

import java.awt.Polygon;
import java.awt.geom.Point2D;

import org.melleno.client.service.imaging.RectangleBounds;

public final class HandleHitTester
{
	/**
	 * Half-width of every hit area, in the same units as the mouse point: a corner square is 2 * 4
	 * = 8 units across, and a side band reaches 4 units either side of the side.
	 */
	private static final double tolerance = 4.0;
	
	/**
	 * The checks run in priority order, so where areas overlap the earlier one wins. Corners come
	 * first, then N, S, W, E sides. For example, with the upper-left corner at (100,50), the point
	 * (101,51) lies in both the corner square (96..104, 46..54) and the north band, and yields
	 * CORNER_NW.
	 */
	public final HandlePosition locateRegion(
		final Point2D.Double m, final RectangleBounds selectionBounds, final RectangleBounds imageBounds)
	{
		HandlePosition position = isInNorthWestCorner(m, selectionBounds, imageBounds) ?
			HandlePosition.CORNER_NW :
			isInNorthEastCorner(m, selectionBounds, imageBounds) ?
				HandlePosition.CORNER_NE :
				isInSouthEastCorner(m, selectionBounds, imageBounds) ?
					HandlePosition.CORNER_SE :
					isInSouthWestCorner(m, selectionBounds, imageBounds) ?
						HandlePosition.CORNER_SW :
						isInNorthEdge(m, selectionBounds, imageBounds) ?
							HandlePosition.BOUNDARY_N :
							isInSouthEdge(m, selectionBounds, imageBounds) ?
								HandlePosition.BOUNDARY_S :
								isInWestEdge(m, selectionBounds, imageBounds) ?
									HandlePosition.BOUNDARY_W :
									isInEastEdge(m, selectionBounds, imageBounds) ? HandlePosition.BOUNDARY_E :
										HandlePosition.NONE;
			
		if (position != HandlePosition.NONE)
			// we're on one of the draggable regions
			return position;

		// The selection is taken as exactly four vertices. The image polygon below uses however
		// many points getXPoints returns.
		final Polygon selectionRect = new Polygon(
			selectionBounds.getXPoints(), selectionBounds.getYPoints(), 4);
		final int[] limitXs = imageBounds.getXPoints();
		final int[] limitYs = imageBounds.getYPoints();
		final Polygon imageBoundsPolygon = new Polygon(limitXs, limitYs, limitXs.length);
		// A point that is off the selection but still on the image is reported as OUTSIDE, which
		// is distinct from NONE.
		if (!selectionRect.contains(m) && imageBoundsPolygon.contains(m))
		{
			return HandlePosition.OUTSIDE;
		}
		
		// Reached only when the point is in the selection or off the image. Polygon.contains uses
		// the even-odd insideness rule, so points exactly on the right or bottom edge may count as
		// not contained.
		if (selectionRect.contains(m.x, m.y))
			return HandlePosition.INSIDE;
		
		// The point is neither in the selection nor on the image.
		return HandlePosition.NONE;
	}
	
	@SuppressWarnings("unused")
	private HandlePosition clampToBounds(
		final Point2D.Double m, final RectangleBounds selectionBounds, final RectangleBounds imageBounds)
	{
		if (isInNorthWestCorner(m, selectionBounds, imageBounds))
		{
			return HandlePosition.CORNER_NW;
		}
		else if (isInNorthEastCorner(m, selectionBounds, imageBounds))
		{
			return HandlePosition.CORNER_NE;
		}
		else if (isInSouthEastCorner(m, selectionBounds, imageBounds))
		{
			return HandlePosition.CORNER_SE;
		}
		else if (isInSouthWestCorner(m, selectionBounds, imageBounds))
		{
			return HandlePosition.CORNER_SW;
		}
		
		double poly_minX = 0, poly_maxX = 0;
		double poly_minY = 0, poly_maxY = 0;
		double poly_minY_left = 0, poly_minY_right = 0, poly_maxY_right = 0, poly_maxY_left = 0;
		double poly_minX_top = 0, poly_maxX_top = 0, poly_maxX_bottom = 0, poly_minX_bottom = 0;
		double ul_x = selectionBounds.getUpperLeft().x, ur_x = selectionBounds.getUpperRight().x;
		double ul_y = selectionBounds.getUpperLeft().y, ur_y = selectionBounds.getUpperRight().y;
		
		poly_minX = Math.max(imageBounds.getUpperLeft().x, ul_x);
		poly_maxX = Math.min(imageBounds.getUpperRight().x, ur_x);
		poly_minY_left = Math.max(imageBounds.getUpperLeft().y, ul_y - tolerance);
		poly_minY_right = Math.max(imageBounds.getUpperRight().y, ur_y - tolerance);
		poly_maxY_right = Math.min(imageBounds.getLowerRight().y, ur_y + tolerance);
		poly_maxY_left = Math.min(imageBounds.getLowerLeft().y, ul_y + tolerance);
			
		int[] poly_x = RectangleBounds.toInts(new double[] { poly_minX, poly_maxX, poly_maxX, poly_minX });
		int[] poly_y = RectangleBounds.toInts(
			new double[] { poly_minY_left, poly_minY_right, poly_maxY_right, poly_maxY_left });
		
		Polygon rect = new Polygon(poly_x, poly_y, 4);
		if (rect.contains(m))
		{
			return HandlePosition.BOUNDARY_N;
		}
		
		poly_minX = Math.max(imageBounds.getLowerLeft().x, selectionBounds.getLowerLeft().x);
		poly_maxX = Math.min(imageBounds.getLowerRight().x, selectionBounds.getLowerRight().x);
		poly_minY_left = Math.max(imageBounds.getUpperLeft().y, selectionBounds.getLowerLeft().y + tolerance);
		poly_minY_right = Math.max(imageBounds.getUpperRight().y, selectionBounds.getLowerRight().y + tolerance);
		poly_maxY_right = Math.min(imageBounds.getLowerRight().y, selectionBounds.getLowerRight().y - tolerance);
		poly_maxY_left = Math.min(imageBounds.getLowerLeft().y, selectionBounds.getLowerLeft().y - tolerance);
			
		poly_x = RectangleBounds.toInts(new double[] { poly_minX, poly_maxX, poly_maxX, poly_minX });
		poly_y = RectangleBounds.toInts(
			new double[] { poly_minY_left, poly_minY_right, poly_maxY_right, poly_maxY_left });
		
		rect = new Polygon(poly_x, poly_y, 4);
		if (rect.contains(m))
		{
			return HandlePosition.BOUNDARY_S;
		}
		
		poly_minX_top = Math.max(imageBounds.getUpperLeft().x, selectionBounds.getUpperLeft().x - tolerance);
		poly_maxX_top = Math.min(imageBounds.getUpperRight().x, selectionBounds.getUpperLeft().x + tolerance);
		poly_maxX_bottom = Math.min(imageBounds.getLowerRight().x, selectionBounds.getLowerLeft().x + tolerance);
		poly_minX_bottom = Math.max(imageBounds.getLowerLeft().x, selectionBounds.getLowerLeft().x - tolerance);
		poly_minY = Math.max(imageBounds.getUpperLeft().y, selectionBounds.getUpperLeft().y);
		poly_maxY = Math.min(imageBounds.getLowerLeft().y, selectionBounds.getLowerLeft().y);
			
		poly_x = RectangleBounds.toInts(
			new double[] { poly_minX_top, poly_maxX_top, poly_maxX_bottom, poly_minX_bottom });
		poly_y = RectangleBounds.toInts(new double[] { poly_minY, poly_minY, poly_maxY, poly_maxY });
		
		rect = new Polygon(poly_x, poly_y, 4);
		if (rect.contains(m))
		{
			return HandlePosition.BOUNDARY_W;
		}
		
		poly_minX_top = Math.max(imageBounds.getUpperLeft().x, selectionBounds.getUpperRight().x - tolerance);
		poly_maxX_top = Math.min(imageBounds.getUpperRight().x, selectionBounds.getUpperRight().x + tolerance);
		poly_maxX_bottom = Math.min(imageBounds.getLowerRight().x, selectionBounds.getLowerRight().x + tolerance);
		poly_minX_bottom = Math.max(imageBounds.getLowerLeft().x, selectionBounds.getLowerRight().x - tolerance);
		poly_minY = Math.max(imageBounds.getUpperRight().y, selectionBounds.getUpperRight().y);
		poly_maxY = Math.min(imageBounds.getLowerRight().y, selectionBounds.getLowerRight().y);
			
		poly_x = RectangleBounds.toInts(
			new double[] { poly_minX_top, poly_maxX_top, poly_maxX_bottom, poly_minX_bottom });
		poly_y = RectangleBounds.toInts(new double[] { poly_minY, poly_minY, poly_maxY, poly_maxY });
		
		rect = new Polygon(poly_x, poly_y, 4);
		if (rect.contains(m))
		{
			return HandlePosition.BOUNDARY_E;
		}
		
		return HandlePosition.NONE;
	}
	
	/**
	 * Inclusive test: true when, after Math.round on both sides, every x of the four points lies
	 * within [upper-left x, lower-right x] and every y within [upper-left y, lower-right y]. Only
	 * the upper-left and lower-right corners of level0 are read, so level0 is treated as
	 * axis-aligned. Rounding gives half a unit of slack: with lower-right x 640, a point at 640.4
	 * rounds to 640 and passes, while 640.6 rounds to 641 and fails.
	 */
	public static boolean areAllInside(Point2D.Double p0, Point2D.Double p1, Point2D.Double p2, Point2D.Double p3,
		RectangleBounds level0)
	{
		return !
		(
			((Math.round(p0.x) < Math.round(level0.getUpperLeft().x))
				|| (Math.round(p0.x) > Math.round(level0.getLowerRight().x))
				|| (Math.round(p0.y) < Math.round(level0.getUpperLeft().y))
				|| (Math.round(p0.y) > Math.round(level0.getLowerRight().y))
				|| (Math.round(p1.x) > Math.round(level0.getLowerRight().x))
				|| (Math.round(p1.x) < Math.round(level0.getUpperLeft().x))
				|| (Math.round(p1.y) < Math.round(level0.getUpperLeft().y))
				|| (Math.round(p1.y) > Math.round(level0.getLowerRight().y))
				|| (Math.round(p2.x) > Math.round(level0.getLowerRight().x))
				|| (Math.round(p2.x) < Math.round(level0.getUpperLeft().x))
				|| (Math.round(p2.y) > Math.round(level0.getLowerRight().y))
				|| (Math.round(p2.y) < Math.round(level0.getUpperLeft().y))
				|| (Math.round(p3.x) < Math.round(level0.getUpperLeft().x))
				|| (Math.round(p3.x) > Math.round(level0.getLowerRight().x))
				|| (Math.round(p3.y) > Math.round(level0.getLowerRight().y))
				|| (Math.round(p3.y) < Math.round(level0.getUpperLeft().y)))
		);
	}
	
	/**
	 * Mutates the caller's four points in place and returns a new RectangleBounds over them. Each
	 * out-of-range coordinate, judged with the same rounding as areAllInside, moves all four
	 * points by the exact difference, so the offending point lands on the bound and the shape does
	 * not change. The checks run in a fixed sequence, and each one sees the positions left by the
	 * shifts before it.
	 */
	public final RectangleBounds clampQuad(Point2D.Double p0, Point2D.Double p1, Point2D.Double p2, Point2D.Double p3,
		RectangleBounds level0)
	{
		// Example: p0.x = -10.3 with upper-left x 0. round(-10.3) = -10 < 0, so all four x values
		// move by +10.3 and p0.x becomes exactly 0.
		if (Math.round(p0.x) < Math.round(level0.getUpperLeft().x))
			HandleHitTester.shiftX(p0, p1, p2, p3, level0.getUpperLeft().x - p0.x);
		
		if (Math.round(p0.x) > Math.round(level0.getLowerRight().x))
			HandleHitTester.shiftX(p0, p1, p2, p3, level0.getLowerRight().x - p0.x);
			
		if (Math.round(p0.y) < Math.round(level0.getUpperLeft().y))
			HandleHitTester.shiftY(p0, p1, p2, p3, level0.getUpperLeft().y - p0.y);
			
		if (Math.round(p0.y) > Math.round(level0.getLowerRight().y))
			HandleHitTester.shiftY(p0, p1, p2, p3, level0.getLowerRight().y - p0.y);
			
		if (Math.round(p1.x) > Math.round(level0.getLowerRight().x))
			HandleHitTester.shiftX(p0, p1, p2, p3, level0.getLowerRight().x - p1.x);
			
		if (Math.round(p1.x) < Math.round(level0.getUpperLeft().x))
			HandleHitTester.shiftX(p0, p1, p2, p3, level0.getUpperLeft().x - p1.x);
			
		if (Math.round(p1.y) < Math.round(level0.getUpperLeft().y))
			HandleHitTester.shiftY(p0, p1, p2, p3, level0.getUpperLeft().y - p1.y);
			
		if (Math.round(p1.y) > Math.round(level0.getLowerRight().y))
			HandleHitTester.shiftY(p0, p1, p2, p3, level0.getLowerRight().y - p1.y);
			
		if (Math.round(p2.x) > Math.round(level0.getLowerRight().x))
			HandleHitTester.shiftX(p0, p1, p2, p3, level0.getLowerRight().x - p2.x);
			
		if (Math.round(p2.x) < Math.round(level0.getUpperLeft().x))
			HandleHitTester.shiftX(p0, p1, p2, p3, level0.getUpperLeft().x - p2.x);
			
		if (Math.round(p2.y) > Math.round(level0.getLowerRight().y))
			HandleHitTester.shiftY(p0, p1, p2, p3, level0.getLowerRight().y - p2.y);
			
		if (Math.round(p2.y) < Math.round(level0.getUpperLeft().y))
			HandleHitTester.shiftY(p0, p1, p2, p3, level0.getUpperLeft().y - p2.y);
			
		if (Math.round(p3.x) < Math.round(level0.getUpperLeft().x))
			HandleHitTester.shiftX(p0, p1, p2, p3, level0.getUpperLeft().x - p3.x);
			
		if (Math.round(p3.x) > Math.round(level0.getLowerRight().x))
			HandleHitTester.shiftX(p0, p1, p2, p3, level0.getLowerRight().x - p3.x);
			
		if (Math.round(p3.y) > Math.round(level0.getLowerRight().y))
			HandleHitTester.shiftY(p0, p1, p2, p3, level0.getLowerRight().y - p3.y);
			
		if (Math.round(p3.y) < Math.round(level0.getUpperLeft().y))
			HandleHitTester.shiftY(p0, p1, p2, p3, level0.getUpperLeft().y - p3.y);
	
		// The points passed in are the ones now holding the clamped coordinates.
		return new RectangleBounds(p0, p1, p2, p3);
	}
	
	/**
	 * Moves all four points horizontally by the same amount, which keeps the shape and size of the
	 * quadrilateral.
	 */
	private static void shiftX(Point2D.Double p0, Point2D.Double p1, Point2D.Double p2,
		Point2D.Double p3, double offset)
	{
		p0.x += offset;
		p1.x += offset;
		p2.x += offset;
		p3.x += offset;
	}
	
	/**
	 * The vertical counterpart of shiftX, with the same offset applied to every point.
	 */
	private static void shiftY(Point2D.Double p0, Point2D.Double p1, Point2D.Double p2,
		Point2D.Double p3, double offset)
	{
		p0.y += offset;
		p1.y += offset;
		p2.y += offset;
		p3.y += offset;
	}

	/**
	 * Band along the top side: x runs from the upper-left to the upper-right corner, limited to
	 * the image, and y runs 4 units above to 4 units below each end's own y. The band therefore
	 * follows a slanted top side.
	 */
	private static boolean isInNorthEdge(
			final Point2D.Double m, final RectangleBounds selectionBounds, final RectangleBounds imageBounds)
	{
		double poly_minX, poly_maxX;
		double poly_minY_left, poly_minY_right, poly_maxY_right, poly_maxY_left;
		double ul_x = selectionBounds.getUpperLeft().x, ur_x = selectionBounds.getUpperRight().x;
		double ul_y = selectionBounds.getUpperLeft().y, ur_y = selectionBounds.getUpperRight().y;
			
		poly_minX = Math.max(imageBounds.getUpperLeft().x, ul_x);
		poly_maxX = Math.min(imageBounds.getUpperRight().x, ur_x);
		poly_minY_left = Math.max(imageBounds.getUpperLeft().y, ul_y - tolerance);
		poly_minY_right = Math.max(imageBounds.getUpperRight().y, ur_y - tolerance);
		poly_maxY_right = Math.min(imageBounds.getLowerRight().y, ur_y + tolerance);
		poly_maxY_left = Math.min(imageBounds.getLowerLeft().y, ul_y + tolerance);
			
		// The vertices go left-top, right-top, right-bottom, left-bottom, so the left and right
		// ends of the band can sit at different heights.
		int[] poly_x = RectangleBounds.toInts(new double[] { poly_minX, poly_maxX, poly_maxX, poly_minX });
		int[] poly_y = RectangleBounds.toInts(
			new double[] { poly_minY_left, poly_minY_right, poly_maxY_right, poly_maxY_left });
		
		final Polygon rect = new Polygon(poly_x, poly_y, 4);
		return rect.contains(m);
	}

	/**
	 * Band along the bottom side, built from the lower-left and lower-right corners. The first
	 * pair of y values sits tolerance below the side and the second pair tolerance above it. The
	 * even-odd containment test does not depend on vertex order, so the area still spans 4 units
	 * either side of the side.
	 */
	private static boolean isInSouthEdge(
			final Point2D.Double m, final RectangleBounds selectionBounds, final RectangleBounds imageBounds)
	{
		double poly_minX, poly_maxX;
		double poly_minY_left, poly_minY_right, poly_maxY_right, poly_maxY_left;
		double ul_x = selectionBounds.getLowerLeft().x, ur_x = selectionBounds.getLowerRight().x;
		double ul_y = selectionBounds.getLowerLeft().y, ur_y = selectionBounds.getLowerRight().y;
			
		poly_minX = Math.max(imageBounds.getLowerLeft().x, ul_x);
		poly_maxX = Math.min(imageBounds.getLowerRight().x, ur_x);
		poly_minY_left = Math.max(imageBounds.getUpperLeft().y, ul_y + tolerance);
		poly_minY_right = Math.max(imageBounds.getUpperRight().y, ur_y + tolerance);
		poly_maxY_right = Math.min(imageBounds.getLowerRight().y, ur_y - tolerance);
		poly_maxY_left = Math.min(imageBounds.getLowerLeft().y, ul_y - tolerance);
			
		int[] poly_x = RectangleBounds.toInts(new double[] { poly_minX, poly_maxX, poly_maxX, poly_minX });
		int[] poly_y = RectangleBounds.toInts(
			new double[] { poly_minY_left, poly_minY_right, poly_maxY_right, poly_maxY_left });
		
		final Polygon rect = new Polygon(poly_x, poly_y, 4);
		return rect.contains(m);
	}

	/**
	 * Band along the left side: at the top it spans upper-left x ± 4, at the bottom lower-left x ±
	 * 4. Vertically it runs from the upper-left y to the lower-left y, limited to the image, so
	 * the band does not extend past the corners.
	 */
	private static boolean isInWestEdge(
			final Point2D.Double m, final RectangleBounds selectionBounds, final RectangleBounds imageBounds)
	{
		double poly_minX_top, poly_maxX_top, poly_maxX_bottom, poly_minX_bottom;
		double poly_minY, poly_maxY;
		double ul_x = selectionBounds.getUpperLeft().x, ll_x = selectionBounds.getLowerLeft().x;
		double ul_y = selectionBounds.getUpperLeft().y, ll_y = selectionBounds.getLowerLeft().y;
			
		poly_minX_top = Math.max(imageBounds.getUpperLeft().x, ul_x - tolerance);
		poly_maxX_top = Math.min(imageBounds.getUpperRight().x, ul_x + tolerance);
		poly_maxX_bottom = Math.min(imageBounds.getLowerRight().x, ll_x + tolerance);
		poly_minX_bottom = Math.max(imageBounds.getLowerLeft().x, ll_x - tolerance);
		poly_minY = Math.max(imageBounds.getUpperLeft().y, ul_y);
		poly_maxY = Math.min(imageBounds.getLowerLeft().y, ll_y);
		
		// The vertices go top-left, top-right, bottom-right, bottom-left. The top and bottom pairs
		// are centred on different x values, so a slanted left side is followed.
		int[] poly_x = RectangleBounds.toInts(
			new double[] { poly_minX_top, poly_maxX_top, poly_maxX_bottom, poly_minX_bottom });
		int[] poly_y = RectangleBounds.toInts(new double[] { poly_minY, poly_minY, poly_maxY, poly_maxY });
		
		final Polygon rect = new Polygon(poly_x, poly_y, 4);
		return rect.contains(m);
	}

	/**
	 * Band along the right side, built the same way as the west band but from the upper-right and
	 * lower-right corners.
	 */
	private static boolean isInEastEdge(
			final Point2D.Double m, final RectangleBounds selectionBounds, final RectangleBounds imageBounds)
	{
		double poly_minX_top, poly_maxX_top, poly_maxX_bottom, poly_minX_bottom;
		double poly_minY, poly_maxY;
		double ur_x = selectionBounds.getUpperRight().x, lr_x = selectionBounds.getLowerRight().x;
		double ur_y = selectionBounds.getUpperRight().y, lr_y = selectionBounds.getLowerRight().y;
			
		poly_minX_top = Math.max(imageBounds.getUpperLeft().x, ur_x - tolerance);
		poly_maxX_top = Math.min(imageBounds.getUpperRight().x, ur_x + tolerance);
		poly_maxX_bottom = Math.min(imageBounds.getLowerRight().x, lr_x + tolerance);
		poly_minX_bottom = Math.max(imageBounds.getLowerLeft().x, lr_x - tolerance);
		poly_minY = Math.max(imageBounds.getUpperRight().y, ur_y);
		poly_maxY = Math.min(imageBounds.getLowerRight().y, lr_y);
			
		int[] poly_x = RectangleBounds.toInts(
			new double[] { poly_minX_top, poly_maxX_top, poly_maxX_bottom, poly_minX_bottom });
		int[] poly_y = RectangleBounds.toInts(new double[] { poly_minY, poly_minY, poly_maxY, poly_maxY });
		
		final Polygon rect = new Polygon(poly_x, poly_y, 4);
		return rect.contains(m);
	}

	/**
	 * The four corner tests differ only in which selection corner they pass to cornerPolygon, and
	 * each builds a fresh polygon per call.
	 */
	private boolean isInNorthWestCorner(
			final Point2D.Double m, final RectangleBounds selectionBounds, final RectangleBounds imageBounds)
	{
		final Polygon rect = cornerPolygon(selectionBounds.getUpperLeft(), imageBounds);
		return rect.contains(m);
	}

	private boolean isInNorthEastCorner(
			final Point2D.Double m, final RectangleBounds selectionBounds, final RectangleBounds imageBounds)
	{
		final Polygon rect = cornerPolygon(selectionBounds.getUpperRight(), imageBounds);
		return rect.contains(m);
	}

	private boolean isInSouthEastCorner(
			final Point2D.Double m, final RectangleBounds selectionBounds, final RectangleBounds imageBounds)
	{
		final Polygon rect = cornerPolygon(selectionBounds.getLowerRight(), imageBounds);
		return rect.contains(m);
	}

	private boolean isInSouthWestCorner(
			final Point2D.Double m, final RectangleBounds selectionBounds, final RectangleBounds imageBounds)
	{
		final Polygon rect = cornerPolygon(selectionBounds.getLowerLeft(), imageBounds);
		return rect.contains(m);
	}
	
	/**
	 * Only the image's upper-left x and y, upper-right x and lower-left y are read, so the image
	 * bounds are treated as an axis-aligned rectangle.
	 */
	private static Polygon cornerPolygon(Point2D.Double corner, RectangleBounds imageBounds)
	{
		// Square of the tolerance around the corner, clipped to the image bounds
		double poly_minX, poly_maxX;
		double poly_minY, poly_maxY;
		
		// Example: a corner at (2,50) in an image starting at x = 0 gives minX = max(0, -2) = 0,
		// so the square is cut to 0..6 wide instead of -2..6.
		poly_minX = Math.max(imageBounds.getUpperLeft().x, corner.x - tolerance);
		poly_maxX = Math.min(imageBounds.getUpperRight().x, corner.x + tolerance);
		poly_minY = Math.max(imageBounds.getUpperLeft().y, corner.y - tolerance);
		poly_maxY = Math.min(imageBounds.getLowerLeft().y, corner.y + tolerance);
		
		// The vertices are converted to ints through RectangleBounds.toInts because
		// java.awt.Polygon stores integer coordinates.
		int[] poly_x = RectangleBounds.toInts(new double[] { poly_minX, poly_maxX, poly_maxX, poly_minX });
		int[] poly_y = RectangleBounds.toInts(new double[] { poly_minY, poly_minY, poly_maxY, poly_maxY });
		
		return new Polygon(poly_x, poly_y, 4);
	} 
}
