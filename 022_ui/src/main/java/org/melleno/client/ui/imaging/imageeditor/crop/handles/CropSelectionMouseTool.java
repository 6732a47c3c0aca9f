/*
 * Turns mouse gestures on the image pane into edits of a crop selection held by a CropLevelMode,
 * and maps two keys to cancel and apply. A press decides the gesture. With no selection it records
 * a clamped start point. Otherwise a hit test picks resize (a handle), move (inside) or rotate
 * (outside), then stores the press point as the anchor and the canonical pane rectangle as pending
 * bounds. Each drag recomputes candidate corners in pane coordinates from the stored selection
 * plus the total offset from the anchor. It keeps them only if they fit the image, stores them as
 * pending bounds and redraws. A release runs the same computation once more, maps the result to
 * original-image coordinates as the new selection, notifies the controller and resets the gesture
 * flags.
 */
package org.melleno.client.ui.imaging.imageeditor.crop.handles;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;

import org.melleno.client.service.imaging.RectangleBounds;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.editmode.AbstractEditorTool;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneGeometry;

/**
 * Every handler casts editMode to CropLevelMode and keeps all gesture flags, the anchor, the
 * selection start and both bounds there; the tool itself holds only its hit testers.
 */
public final class CropSelectionMouseTool extends AbstractEditorTool {

	/**
	 * Used for region lookup on press and hover and for clamping a moved selection; containment
	 * checks go through the static HandleHitTester.areAllInside.
	 */
	private HandleHitTester hitTester;
	private HandleHitTester containmentChecker;
	
	public CropSelectionMouseTool(CropLevelMode mode) {
		super(mode);
		this.hitTester = new HandleHitTester();
		this.containmentChecker = new HandleHitTester();
	}
	
	@Override
	public final void mouseDragged(MouseEvent e) {
		logger.trace("mouseDragged");
		// Drag events report no button and a click count of zero, so any event with a button or a
		// click count is not treated as a drag.
		if (!hasButton(e, MouseEvent.NOBUTTON) || !hasClickCount(e, 0)) {
			return;
		}
		
		// Only drags with the primary button held are handled.
		if (!hasControlModifier(e, MouseEvent.BUTTON1_MASK)) {
			return;
		}
		
		((CropLevelMode) editMode).setDragging(true);
		
		// Cursor position in pane coordinates; resizeFromDrag clamps this point in place, while
		// the other branches use it unclamped.
		Point2D.Double dragPoint = new Point2D.Double(e.getX(), e.getY());
		
		// Checked in this order: an active handle wins over creation, creation over rotation, and
		// rotation over move; the dragging flag raised just above is what makes mouseReleased
		// commit instead of clearing.
		RectangleBounds switchedBounds = null;
		// If a handle is being dragged, resize the selection.
		if (((CropLevelMode) editMode).isResizing() && ((CropLevelMode) editMode).getActiveHandle() != HandlePosition.NONE) {
			switchedBounds = this.resizeSelection(dragPoint);
		}
		// if the handle isn't being modified in the mouse drag portion of the event handling,
		// check to see if a selection is being created. If so, compute its new bounds.
		else if (((CropLevelMode) editMode).getSelectionStart() != null) {
			((CropLevelMode) editMode).setCreating(true);
			// The creating flag is what lets mouseReleased rebuild the rectangle from the
			// selection start.
			switchedBounds = this.resizeFromDrag(dragPoint);
			if (null == switchedBounds) {
				return;
			}
		}
		else if (((CropLevelMode) editMode).isRotating()) {
			switchedBounds = this.rotateSelection(dragPoint);
		}
		// Otherwise if the selection is being moved, compute its new location.
		else if (((CropLevelMode) editMode).isMoving() && ((CropLevelMode) editMode).getAnchorPoint() != null) {
			switchedBounds = this.moveSelection(dragPoint);
		} else {
			// Neither a handle operation nor a selection creation.
			return;
		}
		
		((CropLevelMode) editMode).setPendingBounds(switchedBounds);
		// Pending bounds are only a preview; the stored selection is left unchanged until
		// mouseReleased.
		this.refreshView();
	}

	/**
	 * Redraws through the mode's controller, which must be a CropEditorController for the cast to
	 * hold.
	 */
	private void refreshView() {
		((CropEditorController) (((CropLevelMode) this.editMode).getController())).refresh();
	}

	/**
	 * The argument is the cursor position; returns rotated corners, or the previous pending bounds
	 * when the rotation would leave the image.
	 */
	private RectangleBounds rotateSelection(java.awt.geom.Point2D.Double updateBounds) {
		RectangleBounds imageRect = getImageBounds();
		RectangleBounds updatedRect = ((CropLevelMode) editMode).getPendingBounds();
		// Corners are rebuilt from the stored selection on every event, so the angle is the total
		// since the press and successive drags do not compound.
		RectangleBounds newBounds = toPaneCoordinates(((CropLevelMode) editMode).getSelection());
		if (null == newBounds) {
			return null;
		}
		
		Point2D.Double upperLeft = new Point2D.Double(newBounds.getUpperLeft().x, newBounds.getUpperLeft().y);
		Point2D.Double upperRight = new Point2D.Double(newBounds.getUpperRight().x, newBounds.getUpperRight().y);
		Point2D.Double lowerRight = new Point2D.Double(newBounds.getLowerRight().x, newBounds.getLowerRight().y);
		Point2D.Double lowerLeft = new Point2D.Double(newBounds.getLowerLeft().x, newBounds.getLowerLeft().y);
		
		// Midpoint of the upper-left to lower-right diagonal, the rectangle's centre: corners
		// (10,20) and (50,60) give (30,40).
		double rotAroundX = (lowerRight.x - upperLeft.x) / 2 + upperLeft.x;
		double rotAroundY = (lowerRight.y - upperLeft.y) / 2 + upperLeft.y;
		
		// Compute the rotation
		double angle = rotationAngle(updateBounds, rotAroundX, rotAroundY);

		// A zero angle returns the pending bounds as they are, skipping the canonical step below.
		if(0 == angle) {
			return updatedRect;
		}
		else {
			// Each corner is rotated about the centre; the casts hold because getPoint2D with a
			// null destination returns a new point of the source's class, here Point2D.Double.
			AffineTransformOp atop = createRotationOp(rotAroundX, rotAroundY, angle);
			upperLeft = (java.awt.geom.Point2D.Double) atop.getPoint2D(upperLeft, null);
			upperRight = (java.awt.geom.Point2D.Double) atop.getPoint2D(upperRight, null);
			lowerRight = (java.awt.geom.Point2D.Double) atop.getPoint2D(lowerRight, null);
			lowerLeft = (java.awt.geom.Point2D.Double) atop.getPoint2D(lowerLeft, null);
			// If any rotated corner leaves the image, the previous pending bounds are kept, so the
			// preview stops at the last angle that fitted.
			if (HandleHitTester.areAllInside(upperLeft, upperRight, lowerRight, lowerLeft, imageRect)) {
				updatedRect = new RectangleBounds(upperLeft, upperRight, lowerRight, lowerLeft);
			}
		}
		// Bring the result into canonical form.
		if(null != updatedRect) {
			updatedRect = updatedRect.toCanonical();
		}
		return updatedRect;
	}

	// Angle swept from the anchor point to the given point around the centre (centerX, centerY).
	private double rotationAngle(Point2D.Double point, double centerX, double centerY) {
		// The anchor set by mousePressed gives the reference direction; each atan2 is in (-π, π],
		// so the difference can lie anywhere in (-2π, 2π).
		double startX = ((CropLevelMode) editMode).getAnchorPoint().x - centerX;
		double startY = ((CropLevelMode) editMode).getAnchorPoint().y - centerY;
		double currentX = point.x - centerX;
		double currentY = point.y - centerY;
		return Math.atan2(currentY, currentX) - Math.atan2(startY, startX);
	}
	
	// Builds an op that rotates points by the given angle around (x, y).
	private static AffineTransformOp createRotationOp(double x, double y, double a) {
		// Positive angles turn +x toward +y, which on a pane whose y grows downward is clockwise:
		// (150,100) about (100,100) by π/2 lands on (100,150).
		AffineTransform transform = new AffineTransform();
		transform.rotate(a, x, y);
		return new AffineTransformOp(transform, /*RenderingHints*/null);
	}
	
	/**
	 * The argument is the cursor position; shifts all four corners by the offset since the press.
	 */
	private RectangleBounds moveSelection(Point2D.Double updatedBounds) {
		RectangleBounds rect = ((CropLevelMode) editMode).getSelection();
		if (null == rect) {
			return null;
		}
		RectangleBounds newBounds = toPaneCoordinates(rect);
		if (null == newBounds) {
			return null;
		}
		// Results are written into this object, which is the pending bounds object itself when one
		// exists, so the preview is updated in place.
		RectangleBounds updatedRect = ((CropLevelMode) editMode).getPendingBounds() != null ? ((CropLevelMode) editMode).getPendingBounds() : newBounds;
		RectangleBounds imageRect = getImageBounds();
		// Example: anchor (50,50) and cursor (60,45) give a delta of (10,-5), moving an upper-left
		// of (20,30) to (30,25).
		final double deltaY = updatedBounds.y - ((CropLevelMode) editMode).getAnchorPoint().y;
		final double deltaX = updatedBounds.x - ((CropLevelMode) editMode).getAnchorPoint().x;

		// Offsets are added to the stored selection, not to the pending one, so the total offset
		// since the press is applied once rather than accumulated per event.
		double upperLeftX = newBounds.getUpperLeft().x + deltaX;
		double upperLeftY = newBounds.getUpperLeft().y + deltaY;
		double upperRightX = newBounds.getUpperRight().x + deltaX;
		double upperRightY = newBounds.getUpperRight().y + deltaY;
		double lowerRightX = newBounds.getLowerRight().x + deltaX;
		double lowerRightY = newBounds.getLowerRight().y + deltaY;
		double lowerLeftX = newBounds.getLowerLeft().x + deltaX;
		double lowerLeftY = newBounds.getLowerLeft().y + deltaY;

		Point2D.Double upperLeft = new Point2D.Double(upperLeftX, upperLeftY);
		Point2D.Double upperRight = new Point2D.Double(upperRightX, upperRightY);
		Point2D.Double lowerRight = new Point2D.Double(lowerRightX, lowerRightY);
		Point2D.Double lowerLeft = new Point2D.Double(lowerLeftX, lowerLeftY);
		
		if (HandleHitTester.areAllInside(upperLeft, upperRight, lowerRight, lowerLeft, imageRect)) {
			updatedRect.setUpperLeft(upperLeft);
			updatedRect.setUpperRight(upperRight);
			updatedRect.setLowerRight(lowerRight);
			updatedRect.setLowerLeft(lowerLeft);
		}
		else {
			// Otherwise use the moved corners clamped to the image bounds.
			RectangleBounds clampedRect = hitTester.clampQuad(
				upperLeft, upperRight, lowerRight, lowerLeft, imageRect);
			// Unlike rotation and resize, a move that would leave the image is still applied,
			// using the corners clampQuad returns.
			updatedRect.setUpperLeft(clampedRect.getUpperLeft());
			updatedRect.setUpperRight(clampedRect.getUpperRight());
			updatedRect.setLowerRight(clampedRect.getLowerRight());
			updatedRect.setLowerLeft(clampedRect.getLowerLeft());
		}
		return updatedRect;
	}

	/**
	 * The argument is the cursor, clamped in place to the image; builds a rectangle from the
	 * selection start recorded on press to that point.
	 */
	private RectangleBounds resizeFromDrag(Point2D.Double updatedBounds) {
		RectangleBounds imageRect = getImageBounds();
		// Minimums come from the image's upper-left and maximums from upper-right x and
		// lower-right y: image (0,0)-(200,100) turns a cursor at (-5,130) into (0,100).
		if (updatedBounds.x < imageRect.getUpperLeft().x) { updatedBounds.x = imageRect.getUpperLeft().x; }
		if (updatedBounds.y < imageRect.getUpperLeft().y) { updatedBounds.y = imageRect.getUpperLeft().y; }
		if (updatedBounds.x > imageRect.getUpperRight().x) { updatedBounds.x = imageRect.getUpperRight().x; }
		if (updatedBounds.y > imageRect.getLowerRight().y) { updatedBounds.y = imageRect.getLowerRight().y; }
		
		double startX = ((CropLevelMode) editMode).getSelectionStart().x;
		double startY = ((CropLevelMode) editMode).getSelectionStart().y;
		
		// Distance from the start point to the clamped cursor position.
		double xDelta = updatedBounds.x - ((CropLevelMode) editMode).getSelectionStart().x;
		double yDelta = updatedBounds.y - ((CropLevelMode) editMode).getSelectionStart().y; 
		
		Point2D.Double upperLeft = new Point2D.Double(startX, startY);
		Point2D.Double lowerRight = new Point2D.Double(xDelta + startX, yDelta + startY);
		
		return new RectangleBounds(upperLeft, lowerRight);
	}
	
	/**
	 * The argument is the cursor. Only the corners tied to the active handle move, derived from
	 * the canonical selection and the offset since the anchor. They are written into the pending
	 * bounds only if they and the unchanged pending corners all fit the image; otherwise the
	 * pending shape stays as last accepted. A handle outside the eight returns the pending bounds
	 * untouched.
	 */
	private RectangleBounds resizeSelection(Point2D.Double updatedBounds) {
		//	 If a handle is being dragged, we resize instead of moving the crop selection.
		//   The side or side(s) associated with the handle are moved; the result is only
		//   kept if all corners stay inside the image.

		// Strategy:
		//   oldRect is the canonical pane location of the crop selection.
		//   updatedBounds is the current location of the cursor.
		//   updatedRect is the updated location of the crop selection.
		RectangleBounds rect = ((CropLevelMode) editMode).getSelection();

		if (null == rect) {
			return null;
		} else {
			rect = toPaneCoordinates(rect);
		}
		
		if (null == rect) {
			return null;
		}
		// All handle math starts from this fixed canonical rectangle, so each offset is the total
		// since the press.
		RectangleBounds oldRect = rect.toCanonical();
		// As in moveSelection, this is the pending bounds object when one exists, and the setters
		// below change it in place.
		RectangleBounds updatedRect = ((CropLevelMode) editMode).getPendingBounds() != null ? ((CropLevelMode) editMode).getPendingBounds() : oldRect;

		RectangleBounds imageRect = getImageBounds();
		
		// Edge handles use only the component across their edge (yDelta for N and S, xDelta for E
		// and W); corners use both.
		double xDelta = updatedBounds.x - ((CropLevelMode) editMode).getAnchorPoint().getX();
		double yDelta = updatedBounds.y - ((CropLevelMode) editMode).getAnchorPoint().getY();
		
		if (((CropLevelMode) editMode).getActiveHandle() == HandlePosition.BOUNDARY_N) {
			double yPrime = oldRect.getUpperLeft().y + yDelta;
			double yPrime2 = oldRect.getUpperRight().y + yDelta;
			// The new upper-left slides along the line of the left edge to the new height, so a
			// slanted side keeps its slant: edge (10,10)-(20,50) with yDelta -4 gives yPrime 6 and
			// xPrime 20 - 44*10/40 = 9; an upright edge keeps its x.
			double xPrime = oldRect.getLowerLeft().x - (
					(oldRect.getLowerLeft().y - yPrime) 
					* (oldRect.getLowerLeft().x - oldRect.getUpperLeft().x)
					/ (oldRect.getLowerLeft().y - oldRect.getUpperLeft().y)
			);
			
			// Upper-right shifts across by the same amount as upper-left, keeping the top edge
			// parallel to its old direction.
			double xPrime2 = oldRect.getUpperRight().x + (xPrime - oldRect.getUpperLeft().x);
			Point2D.Double upperLeft = new Point2D.Double(xPrime, yPrime);
			Point2D.Double upperRight = new Point2D.Double(xPrime2, yPrime2);
			if (HandleHitTester.areAllInside(
					upperLeft, upperRight,
					updatedRect.getLowerRight(), updatedRect.getLowerLeft(),
					imageRect)) {
				updatedRect.setUpperLeft(upperLeft);
				updatedRect.setUpperRight(upperRight);
			}
		}
		else if (((CropLevelMode) editMode).getActiveHandle() == HandlePosition.BOUNDARY_E) {
			// Both right corners shift by xDelta, and the new lower-right y is read off the line
			// of the bottom edge at its new x.
			double xPrime = oldRect.getUpperRight().x + xDelta;
			double xPrime2 = oldRect.getLowerRight().x + xDelta;
			double yPrime2 = oldRect.getLowerRight().y - (
					(oldRect.getLowerRight().x - xPrime2) 
					* (oldRect.getLowerRight().y - oldRect.getLowerLeft().y)
					/ (oldRect.getLowerRight().x - oldRect.getLowerLeft().x)
			);
			// Upper-right y is upper-left y plus the rise the bottom edge now has from lower-left
			// to the new lower-right; a level bottom edge gives zero rise and a level top.
			double yPrime = oldRect.getUpperLeft().y + (yPrime2 - oldRect.getLowerLeft().y);
			
			Point2D.Double upperRight = new Point2D.Double(xPrime, yPrime);
			Point2D.Double lowerRight = new Point2D.Double(xPrime2, yPrime2);
			if (HandleHitTester.areAllInside(
					updatedRect.getUpperLeft(), upperRight, 
					lowerRight, updatedRect.getLowerLeft(),
					imageRect)) {
				updatedRect.setUpperRight(upperRight);
				updatedRect.setLowerRight(lowerRight);
			}
		}
		else if (((CropLevelMode) editMode).getActiveHandle() == HandlePosition.BOUNDARY_S) {
			// Mirrors the north case on the bottom corners: both y values shift by yDelta,
			// lower-left x is read off the left edge's line, and lower-right x shifts by the same
			// amount.
			double yPrime = oldRect.getLowerLeft().y + yDelta;
			double yPrime2 = oldRect.getLowerRight().y + yDelta;
			double xPrime = oldRect.getLowerLeft().x - (
					(oldRect.getLowerLeft().y - yPrime) 
					* (oldRect.getLowerLeft().x - oldRect.getUpperLeft().x)
					/ (oldRect.getLowerLeft().y - oldRect.getUpperLeft().y)
			);
			
			double xPrime2 = oldRect.getUpperRight().x + (xPrime - oldRect.getUpperLeft().x);
			Point2D.Double lowerLeft = new Point2D.Double(xPrime, yPrime);
			Point2D.Double lowerRight = new Point2D.Double(xPrime2, yPrime2);
			if (HandleHitTester.areAllInside(
					updatedRect.getUpperLeft(), updatedRect.getUpperRight(),
					lowerRight,lowerLeft,
					imageRect)) {
				updatedRect.setLowerLeft(lowerLeft);
				updatedRect.setLowerRight(lowerRight);
			}
		}
		else if (((CropLevelMode) editMode).getActiveHandle() == HandlePosition.BOUNDARY_W) {
			// Both left corners shift by xDelta, the new lower-left y is read off the bottom
			// edge's line, and upper-left y moves by the same height change relative to the old
			// lower-left.
			double xPrime = oldRect.getUpperLeft().x + xDelta;
			double xPrime2 = oldRect.getLowerLeft().x + xDelta;
			double yPrime2 = oldRect.getLowerRight().y - (
					(oldRect.getLowerRight().x - xPrime2) 
					* (oldRect.getLowerRight().y - oldRect.getLowerLeft().y)
					/ (oldRect.getLowerRight().x - oldRect.getLowerLeft().x)
			);
			double yPrime = oldRect.getUpperLeft().y + (yPrime2 - oldRect.getLowerLeft().y);
			
			Point2D.Double upperLeft = new Point2D.Double(xPrime, yPrime);
			Point2D.Double lowerLeft = new Point2D.Double(xPrime2, yPrime2);
			if (HandleHitTester.areAllInside(
					upperLeft, updatedRect.getUpperRight(),
					updatedRect.getLowerRight(), lowerLeft,
					imageRect)) {
				updatedRect.setUpperLeft(upperLeft);
				updatedRect.setLowerLeft(lowerLeft);
			}
		}
		else if (((CropLevelMode) editMode).getActiveHandle() == HandlePosition.CORNER_NW) {
			// The dragged corner takes the full offset and the opposite corner stays put; the
			// offset d is split into its projection on r = (cos, sin) of the rectangle's angle and
			// the perpendicular remainder, one part per neighbouring corner, so the sides stay at
			// right angles.
			Point2D.Double upperLeftPrime = 
				new Point2D.Double(oldRect.getUpperLeft().x + xDelta, oldRect.getUpperLeft().y + yDelta);
			double angle = oldRect.getAngle();
			double rX = Math.cos(angle);
			double rY = Math.sin(angle);
			// Lower-left takes the projection (d·r)r; at angle 0 an offset of (4,-3) moves it by
			// (4,0).
			Point2D.Double lowerLeftPrime = 
				new Point2D.Double(
					oldRect.getLowerLeft().x + (xDelta*rX*rX + yDelta*rX*rY),
					oldRect.getLowerLeft().y + (xDelta*rX*rY + yDelta*rY*rY)
				);
			// Upper-right takes d minus that projection, written out using rX² + rY² = 1; at angle
			// 0 the offset (4,-3) moves it by (0,-3).
			Point2D.Double upperRightPrime = 
				new Point2D.Double(
					oldRect.getUpperRight().x + (xDelta*rY*rY - yDelta*rX*rY), 
					oldRect.getUpperRight().y + (-xDelta*rX*rY + yDelta*rX*rX)
				);
			if (HandleHitTester.areAllInside(
					upperLeftPrime, upperRightPrime,
					updatedRect.getLowerRight(), lowerLeftPrime,
					imageRect)) {
				updatedRect.setUpperLeft(upperLeftPrime);
				updatedRect.setLowerLeft(lowerLeftPrime);
				updatedRect.setUpperRight(upperRightPrime);
			}
		}
		else if (((CropLevelMode) editMode).getActiveHandle() == HandlePosition.CORNER_NE) {
			// Same split as north-west: lower-right takes the projection on r, upper-left the
			// perpendicular remainder, and lower-left stays fixed.
			Point2D.Double upperRightPrime =
				new Point2D.Double(oldRect.getUpperRight().x + xDelta, oldRect.getUpperRight().y + yDelta);
			double angle = oldRect.getAngle();
			double rX = Math.cos(angle);
			double rY = Math.sin(angle);
			
			Point2D.Double lowerRightPrime = 
				new Point2D.Double(
					oldRect.getLowerRight().x + (xDelta*rX*rX + yDelta*rX*rY),
					oldRect.getLowerRight().y + (xDelta*rX*rY + yDelta*rY*rY)
				);
			
			Point2D.Double upperLeftPrime =
				new Point2D.Double(
					oldRect.getUpperLeft().x + (xDelta*rY*rY - yDelta*rX*rY),
					oldRect.getUpperLeft().y + (-xDelta*rX*rY + yDelta*rX*rX)
				);
			if (HandleHitTester.areAllInside(
					upperLeftPrime, upperRightPrime,
					lowerRightPrime, updatedRect.getLowerLeft(),
					imageRect)) {
				updatedRect.setUpperRight(upperRightPrime);
				updatedRect.setLowerRight(lowerRightPrime);
				updatedRect.setUpperLeft(upperLeftPrime);
			}
		}
		else if (((CropLevelMode) editMode).getActiveHandle() == HandlePosition.CORNER_SE) {
			// Upper-right takes the projection on r, lower-left the perpendicular remainder, and
			// upper-left stays fixed.
			Point2D.Double lowerRightPrime = 
				new Point2D.Double(oldRect.getLowerRight().x + xDelta, oldRect.getLowerRight().y + yDelta);
			double angle = oldRect.getAngle();
			double rX = Math.cos(angle);
			double rY = Math.sin(angle);
			
			Point2D.Double upperRightPrime = new Point2D.Double(
					oldRect.getUpperRight().x + (xDelta*rX*rX + yDelta*rX*rY),
					oldRect.getUpperRight().y + (xDelta*rX*rY + yDelta*rY*rY)
			);
			Point2D.Double lowerLeftPrime = new Point2D.Double(
					oldRect.getLowerLeft().x + (xDelta*rY*rY - yDelta*rX*rY),
					oldRect.getLowerLeft().y + (-xDelta*rX*rY + yDelta*rX*rX)
			);
			
			if (HandleHitTester.areAllInside(
					updatedRect.getUpperLeft(), upperRightPrime,
					lowerRightPrime, lowerLeftPrime,
					imageRect)) {
				updatedRect.setLowerRight(lowerRightPrime);
				updatedRect.setUpperRight(upperRightPrime);
				updatedRect.setLowerLeft(lowerLeftPrime);
			}
		}
		else if (((CropLevelMode) editMode).getActiveHandle() == HandlePosition.CORNER_SW) {
			// Upper-left takes the projection on r, lower-right the perpendicular remainder, and
			// upper-right stays fixed.
			Point2D.Double lowerLeftPrime =
				new Point2D.Double(oldRect.getLowerLeft().x + xDelta, oldRect.getLowerLeft().y + yDelta);
			double angle = oldRect.getAngle();
			double rX = Math.cos(angle);
			double rY = Math.sin(angle);
			
			Point2D.Double upperLeftPrime = new Point2D.Double(
				oldRect.getUpperLeft().x + (xDelta*rX*rX + yDelta*rX*rY),
				oldRect.getUpperLeft().y + (xDelta*rX*rY + yDelta*rY*rY)
			);
			Point2D.Double lowerRightPrime = new Point2D.Double(
				oldRect.getLowerRight().x + (xDelta*rY*rY - yDelta*rX*rY),
				oldRect.getLowerRight().y + (-xDelta*rX*rY + yDelta*rX*rX)
			);

			if (HandleHitTester.areAllInside(
					upperLeftPrime, updatedRect.getUpperRight(),
					lowerRightPrime, lowerLeftPrime,
					imageRect)) {
				updatedRect.setLowerLeft(lowerLeftPrime);
				updatedRect.setUpperLeft(upperLeftPrime);
				updatedRect.setLowerRight(lowerRightPrime);
			}
		}
		// The returned object may be the pending bounds itself, already changed in place.
		return updatedRect;
	}

	/**
	 * The selection is stored in original-image coordinates, while all hit tests and drag math run
	 * in pane coordinates; this maps the former to the latter through the editor's shared mapper.
	 */
	private RectangleBounds toPaneCoordinates(RectangleBounds newBounds) {
		return ImageEditorController.getInstance().getCoordinateMapper().mapOriginalImageToPane(newBounds);
	}

	private RectangleBounds toImageCoordinates(RectangleBounds newBounds) {
		return ImageEditorController.getInstance().getCoordinateMapper().mapPaneToOriginalImage(newBounds);
	}

	/**
	 * Example: with the image at (0,0)-(200,100) in the pane, a press at (250,-10) yields (200,0);
	 * with no image bounds the result is null.
	 */
	private java.awt.geom.Point2D.Double clampedPoint(MouseEvent e) {
		RectangleBounds imageRect = getImageBounds();
		if (null == imageRect) {
			return null;
		}
		
		Point2D.Double clamped;
		double x = e.getPoint().x;
		double y = e.getPoint().y;
		if (x < imageRect.getUpperLeft().x) { x = imageRect.getUpperLeft().x; }
		if (y < imageRect.getUpperLeft().y) { y = imageRect.getUpperLeft().y; }
		if (x > imageRect.getUpperRight().x) { x = imageRect.getUpperRight().x; }
		if (y > imageRect.getLowerRight().y) { y = imageRect.getLowerRight().y; }
		clamped = new Point2D.Double(x, y);
		return clamped;
	}


	private static boolean hasButton(MouseEvent e, int button) {
		if (e.getButton() == button) {
			return true;
		}
		else {
			return false;
		}
	}
	private static boolean hasClickCount(MouseEvent e, int clickCount) {
		if (e.getClickCount() == clickCount) {
			return true;
		}
		else {
			return false;
		}
	}
	/** Checks if the primary mouse button is held down during the given event.
	 * 
	 * @param e The event to check.
	 * @param buttonMask Not used; the primary button mask is always tested.
	 * 
	 * @return <b>true</b> if the primary button is down, false otherwise.
	 */
	private static boolean hasControlModifier(MouseEvent e, int buttonMask) {
		// Tests the button-1 bit of the event's getModifiers mask, which stays set while that
		// button is held during a drag.
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Only a single press of button 1 counts; the second press of a double-click has click count 2
	 * and is ignored.
	 */
	private boolean isPrimaryClick(MouseEvent e) {
		if (hasButton(e, MouseEvent.BUTTON1) && hasClickCount(e, 1)) {
			return true;
		}
		else {
			return false;
		}
	}
	@Override
	public final void mousePressed(MouseEvent e) {
		logger.trace("mousePressed");
		if (!isPrimaryClick(e)) {
			return;
		}
		RectangleBounds rect = ((CropLevelMode) editMode).getSelection();
		
		// If no selection has been created, capture the point the user clicked at.
		if (null == rect) {
			// Clamped so creation starts on the image; the drag handler starts creating because
			// the selection start is now set.
			Point2D.Double clickedPoint = clampedPoint(e);
			((CropLevelMode) editMode).setSelectionStart(clickedPoint);
			return;
		}
		
		// Hit testing uses the canonical pane rectangle, the same one resizeSelection starts from.
		RectangleBounds newRect = toPaneCoordinates(rect);
		RectangleBounds sameRect = newRect.toCanonical();
		
		Point2D.Double point = new Point2D.Double(e.getX(), e.getY());
		RectangleBounds imageRect = getImageBounds();

		// Point is interpreted differently depending on position
		HandlePosition position = this.hitTester.locateRegion(point, sameRect, imageRect);
		// Any of the eight handles starts a resize remembering which one; OUTSIDE starts a
		// rotation and INSIDE a move. Any other region returns before the anchor and pending
		// bounds are set.
		if (HandlePosition.BOUNDARY_N == position || 
			HandlePosition.BOUNDARY_S == position ||
			HandlePosition.BOUNDARY_E == position ||
			HandlePosition.BOUNDARY_W == position ||
			HandlePosition.CORNER_NW == position ||
			HandlePosition.CORNER_NE == position ||
			HandlePosition.CORNER_SE == position ||
			HandlePosition.CORNER_SW == position) {
			((CropLevelMode) editMode).setResizing(true);
			((CropLevelMode) editMode).setActiveHandle(position);
		}
		else if (HandlePosition.OUTSIDE == position) {
			((CropLevelMode) editMode).setRotating(true);
		}
		else if (HandlePosition.INSIDE == position) {
			((CropLevelMode) editMode).setMoving(true);
		} else {
			// Mouse wasn't near the selection -- nothing to change.
			return;
		}
		((CropLevelMode) editMode).setAnchorPoint(point);

		((CropLevelMode) editMode).setPendingBounds(sameRect);
	}
	@Override
	public final void mouseReleased(MouseEvent e) {
		logger.trace("mouseReleased");
		if (!hasButton(e, MouseEvent.BUTTON1)) { // a release after a drag has no click count on X11
			return;
		}
		// Final bounds come from the release point through the same methods mouseDragged uses, not
		// from the last preview.
		Point2D.Double updatedBounds = new Point2D.Double(e.getX(), e.getY());
		
		if (((CropLevelMode) editMode).isDragging()) {
			RectangleBounds switchedBounds = null;
			
			if (((CropLevelMode) editMode).isResizing() && ((CropLevelMode) editMode).getActiveHandle() != HandlePosition.NONE) {
				switchedBounds = this.resizeSelection(updatedBounds);
			} else if (((CropLevelMode) editMode).isCreating() && ((CropLevelMode) editMode).getSelectionStart() != null) {
				switchedBounds = this.resizeFromDrag(updatedBounds);
			} else if (((CropLevelMode) editMode).isRotating()) {
				switchedBounds = rotateSelection(updatedBounds);
			} else if (((CropLevelMode) editMode).isMoving()) {
				switchedBounds = moveSelection(updatedBounds);
			} else {
				return;
			}
			
			// The pane result is mapped back to original-image coordinates before it becomes the
			// selection, the form every other method reads.
			RectangleBounds imageRect = ImageEditorController.getInstance().getCoordinateMapper().mapPaneToOriginalImage(switchedBounds);
			
			((CropLevelMode) editMode).setSelection(imageRect);
			((CropEditorController) this.getHandler()).selectionChanged();
		}
		else if (((CropLevelMode) editMode).isRotating() || ((CropLevelMode) editMode).isMoving()) {
			// A click without a drag clears the selection.
			((CropLevelMode) editMode).setSelection((RectangleBounds) null);
			((CropEditorController) this.getHandler()).selectionChanged();
		}
		// Clear all handle state.
		((CropLevelMode) editMode).resetHandleState();
		
		// Redraws after the handle state is reset, so the preview is replaced by the committed
		// selection.
		this.refreshView();

		// The cursor is recomputed against the new selection at the release point.
		this.updateCursor(updatedBounds);
	}
	
	@Override
	public final void mouseMoved(MouseEvent e) {
		// Hovering changes only the cursor; no mode state is touched.
		this.updateCursor(new Point2D.Double(e.getX(), e.getY()));
	}

	/**
	 * Runs the same hit test as mousePressed, so the cursor shows which gesture a press here would
	 * start; with no selection the default cursor matches a press that begins a new one.
	 */
	private void updateCursor(Point2D.Double point) {
		RectangleBounds rect = ((CropLevelMode) editMode).getSelection();
		if (null == rect) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return;
		}
		
		RectangleBounds newRect = toPaneCoordinates(rect);
		RectangleBounds sameRect = newRect.toCanonical();
		
		RectangleBounds imageInPane = getImageBounds();
		
		// Cursor is interpreted differently depending on position
		HandlePosition position = this.hitTester.locateRegion(point, sameRect, imageInPane);
		
		Cursor c = cursorFor(position);
		this.setCursor(c);
	}
	
	/**
	 * Handles map to their matching resize cursor, OUTSIDE to the hand used for rotating, INSIDE
	 * to the move cursor, and anything else to the default.
	 */
	private static Cursor cursorFor(HandlePosition position) {
		Cursor cursor;
		if (HandlePosition.BOUNDARY_N == position) { 
			cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
		}
		else if (HandlePosition.BOUNDARY_S == position) {
			cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
		}
		else if (HandlePosition.BOUNDARY_W == position) {
			cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
		}
		else if (HandlePosition.BOUNDARY_E == position) {
			cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
		}
		else if (HandlePosition.CORNER_NW == position) {
			cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);				
		}
		else if (HandlePosition.CORNER_NE == position) {
			cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
		}
		else if (HandlePosition.CORNER_SE == position) {
			cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);				
		}
		else if (HandlePosition.CORNER_SW == position) {
			cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
		}
		else if (HandlePosition.OUTSIDE == position) {
			cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		}
		else if (HandlePosition.INSIDE == position) {
			cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		}
		else {
			cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		}
		return cursor;
	}
	/**
	 * Image rectangle in pane coordinates from the shared pane geometry; it is the bound for every
	 * clamp and areAllInside check.
	 */
	private static RectangleBounds getImageBounds() {
		ImagePaneGeometry geometry = ImageEditorController.getInstance().getImagePaneGeometry();
		RectangleBounds imageRect = geometry.getImageInPane();
		return imageRect;
	}

	@Override
	public final boolean handleKeyPressed(char typedChar, int keyCode) {
		CropLevelMode cropping = (CropLevelMode) this.editMode;
		if (cropping.isBusy()) { return true; }
		
		if (keyCode == KeyEvent.VK_ESCAPE) {
			CropEditorController cropController = (CropEditorController) this.getHandler();
			cropController.cancel();
			return true;
		}
		else if (typedChar == '\r') {
			CropEditorController cropController = (CropEditorController) this.getHandler();
			cropController.apply();
			return true;
		}
		return super.handleKeyPressed(typedChar, keyCode);
	}
}
