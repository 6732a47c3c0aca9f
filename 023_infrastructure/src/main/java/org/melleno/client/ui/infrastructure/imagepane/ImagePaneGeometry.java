package org.melleno.client.ui.infrastructure.imagepane;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Point2D.Double;

import org.melleno.client.common.PGAssert;
import org.melleno.client.service.imaging.RectangleBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class defines what is visible in the image pane by concerning itself
 * with zoom level and pan location of the viewed image.
 */
public class ImagePaneGeometry {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private static final double panStep = 20;
    private static final double zoomStep = 0.25;
    private static final double defaultZoom = 1.0d;
    private static final double minZoom = 0.01d;
    private static final double maxZoom = 8.0d;
    private static final int insetX = 20;
    private static final int insetY = 20;

    private double zoomFactor = defaultZoom;
    private double viewLeft = 0.0;
    private double viewTop = 0.0;

    private double  imageWidth;
    private double imageHeight;

    private int paneWidth;
    private int paneHeight;

    public ImagePaneGeometry() {}

    /**
     * Copies through a State snapshot, so the two geometries share no fields afterwards.
     */
    public ImagePaneGeometry(ImagePaneGeometry oldGeometry) {
        this.setState(oldGeometry.getState());
    }

    public ImagePaneGeometry(State state) {
        this.setState(state);
    }

    public synchronized void setImageDimensions(double imageWidth, double imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public synchronized void setPaneDimensions(int paneWidth, int paneHeight) {
        this.paneWidth = paneWidth;
        this.paneHeight = paneHeight;
    }

    public synchronized double getZoomFactor() {
        return zoomFactor;
    }

    public synchronized Dimension getPaneDimensions() {
        // A new Dimension each call, so callers can change it without touching this geometry.
        Dimension ret = new Dimension(paneWidth,paneHeight);
        return ret;
    }

    public synchronized Double getImageDimensions() {
        Double ret = new Point2D.Double(imageWidth,imageHeight);
        return ret;
    }

    /**
     * Plain mutable snapshot of a geometry; ixUL and iyUL hold viewLeft and viewTop, the image
     * point at the pane's upper-left corner.
     */
    public static class State {
        public double zoomFactor;
        public double ixUL;
        public double iyUL;
        public double imageWidth;
        public double imageHeight;
        public int paneWidth;
        public int paneHeight;
    }

    /**
     * Returns a new State each call; changing it does not affect this geometry until passed to
     * setState.
     */
    public synchronized State getState() {
        State ret = new State();
        ret.zoomFactor = zoomFactor;
        ret.ixUL = viewLeft;
        ret.iyUL = viewTop;
        ret.imageWidth = imageWidth;
        ret.imageHeight = imageHeight;
        ret.paneWidth = paneWidth;
        ret.paneHeight = paneHeight;
        return ret;
    }

    /**
     * No range checks; the zoom from the state is not clamped.
     */
    public synchronized void setState(State state) {
        this.zoomFactor = state.zoomFactor;
        this.viewLeft = state.ixUL;
        this.viewTop = state.iyUL;
        this.imageWidth = state.imageWidth;
        this.imageHeight = state.imageHeight;
        this.paneWidth = state.paneWidth;
        this.paneHeight = state.paneHeight;
    }

    public synchronized void adaptToState(State oldState) {
        PGAssert.assertNotNullParameter("state",oldState);
        // state is a past pane view, the pane dimensions are not relevant to the current pane
        ImagePaneGeometry oldGeometry = new ImagePaneGeometry();
        oldGeometry.setState(oldState);

        // The center is computed with the old pane size; the current pane size is kept and the
        // view is recentred on that image point. The zoom taken from the state is not clamped.
        Double oldCenter = oldGeometry.getPaneCenterInImage();
        this.imageWidth = oldState.imageWidth;
        this.imageHeight = oldState.imageHeight;
        this.zoomFactor = oldState.zoomFactor;
        center(oldCenter);
    }

    private double visibleRight() {
        // The right edge in image coordinates: the pane width divided by zoom added to viewLeft.
        // Pane 400 at zoom 2 spans 200 image pixels.
        return viewLeft + (this.paneWidth / zoomFactor);
    }

    private double visibleBottom() {
        return viewTop + (this.paneHeight / zoomFactor);
    }

    private double scaledImageHeight() {
        return imageHeight * zoomFactor;
    }

    private double scaledImageWidth() {
        return imageWidth * zoomFactor;
    }

    /**
     * Midpoint of the visible range in image coordinates, independent of whether the image fills
     * the pane.
     */
    public synchronized Double getPaneCenterInImage() {
        double xCenter = (viewLeft + visibleRight())/2.0;
        double yCenter = (viewTop + visibleBottom())/2.0;
        return new Double(xCenter,yCenter);
    }

    private double centerYInImage() {
        return (viewTop + visibleBottom())/2.0;
    }

    private double centerXInImage() {
        return (viewLeft + visibleRight())/2.0;
    }

    /**
     * Pans the view angle up, if at an edge just stops.
     */
    public synchronized void panUp() {
        // if the image height is less than the pane height, we don't need to pan.
        if (scaledImageHeight() <= paneHeight) {
            return;
        }
        // panStep is in pane pixels and is converted to image units, so at zoom 2 one step moves
        // 10 image pixels.
        viewTop = Math.max(0.0, viewTop - (panStep / zoomFactor));
    }

    /**
     * Pans the view angle down, it at an edge it just stops.
     */
    public synchronized void panDown() {
        // if the image height is less than the pane height, we don't need to pan.
        if (scaledImageHeight() <= paneHeight) {
            return;
        }

        viewTop = Math.min(maxViewTop(), viewTop + (panStep / zoomFactor));
    }

    /**
     * Pans the view angle left, it at an edge it just stops.
     */
    public synchronized void panLeft() {
        // if the image width is less than the pane width, we don't need to pan.
        if (scaledImageWidth() <= paneWidth) {
            return;
        }

        viewLeft = Math.max(0.0, viewLeft - (panStep / zoomFactor));
    }

    /**
     * Pans the view angle right, it at an edge it just stops.
     */
    public synchronized void panRight() {
        // if the image width is less than the pane width, we don't need to pan.
        if (scaledImageWidth() <= paneWidth) {
            return;
        }

        viewLeft = Math.min(maxViewLeft(), viewLeft + (panStep / zoomFactor));
    }

    public synchronized void panDxDy(int dx, int dy) {
        // pan dx
        // if the image width is less than the pane width, we don't need to pan.
        if (scaledImageWidth() > paneWidth) {
            double dxInImage = dx / this.zoomFactor;
            if( dx > 0 ) {
                viewLeft = Math.max(0.0,viewLeft  + -dxInImage);
            }
            else if( dx < 0) {
                viewLeft = Math.min(maxViewLeft(),viewLeft + -dxInImage);
            }
        }

        // pan dy
        // if the image height is less than the pane height, we don't need to pan.
        if (scaledImageHeight() > paneHeight) {
            double dyInImage = dy / this.zoomFactor;
            if( dy > 0 ) {
                viewTop = Math.max(0.0,viewTop + -dyInImage);
            }
            else if( dy < 0) {
                viewTop = Math.min(maxViewTop(), viewTop + -dyInImage);
            }
        }
    }


    public synchronized void center(Point2D.Double p) {
        // x
        double x = p.x;
        double y = p.y;

        if (scaledImageWidth() <= paneWidth) {
            // When the scaled image is narrower than the pane, viewLeft goes negative so the image
            // sits centered: image 100, pane 400, zoom 1 gives 50 - 200 = -150. paneWidth / 2 is
            // integer division.
            viewLeft = ((imageWidth / 2)) - ((paneWidth / 2) / zoomFactor);
        } else {
            // Here the scaled image is wider than the pane, so maxViewLeft() is positive and the
            // clamp below always leaves 0 <= viewLeft <= maxViewLeft().
            viewLeft = x - (paneWidth / zoomFactor) / 2.0;

            // make sure we are in bounds
            this.viewLeft = Math.max(0.0, viewLeft);
            this.viewLeft = Math.min(maxViewLeft(), viewLeft);
        }

        if (scaledImageHeight() <= paneHeight) {
            viewTop = (imageHeight / 2) - ((paneHeight / 2) / zoomFactor);
        } else {
            viewTop = y - (paneHeight / zoomFactor) / 2.0;

            // make sure we are in bounds
            this.viewTop = Math.max(0.0, viewTop);
            this.viewTop = Math.min(maxViewTop(), viewTop);
        }

        logger.isDebugEnabled();
    }

    private void clampZoom() {
        // Keeps zoom within 0.01 to 8.0.
        if( zoomFactor < minZoom) { zoomFactor = minZoom; }
        else if( zoomFactor > maxZoom) { zoomFactor = maxZoom; }
    }

    /**
     * Zooms the image in or out by a fixed step. It tries to stay centered while doing so.
     *
     * The image cannot dezoom smaller than minZoom factor and cannot zoom larger than maxZoom factor.
     *
     * @param zoomIn - true to zoom in, false to zoom out
     */
    public synchronized void zoom(boolean zoomIn) {
        // The center is captured before the zoom changes so the image point under the pane center
        // stays there.
        Double center = getPaneCenterInImage();

        // Each step multiplies or divides by 1.25: 1.0 -> 1.25 -> 1.5625 on zoom in, 1.0 -> 0.8 on
        // zoom out.
        double zoomFrac = 1.0 + 0.25;
        if( zoomIn ) {
            zoomFactor = zoomFactor * zoomFrac;
        }
        else {
            zoomFactor = zoomFactor / (zoomFrac);
        }

        clampZoom();
        center(center);
    }

    public double calculateZoomToFitZoomFactor() {
        return calculateFitZoom(this.paneWidth,this.paneHeight);
    }

    private double calculateFitZoom(double ww, double hh) {
        // A 20-pixel margin is kept on each side. Pane 440x340 with image 1000x500 gives 400/1000
        // = 0.4 and 300/500 = 0.6, and the smaller 0.4 is used so both axes fit.
        ww -= insetX * 2;
        hh -= insetY * 2;

        if( ww <= 0.0 || hh <= 0.0) {
            // -1 tells callers no fit zoom exists; zoomToFit then keeps the current zoom.
            return -1d;
        }
        // If either image dimension is not positive, no zoom can be computed.
        if( imageWidth <= 0d || imageHeight <= 0d ) {
            return -1d;
        }

        double fitZoom;

        double zoomX = ww / imageWidth;
        double zoomY = hh / imageHeight;

        if( zoomX < zoomY) {
            fitZoom = (zoomX);

        }
        else {
            fitZoom = (zoomY);
        }

        if(fitZoom < minZoom) { fitZoom = minZoom; }
        else if(fitZoom > maxZoom) { fitZoom = maxZoom; }

        return fitZoom;
    }

    /**
     * Sets the zoom to fit the entire image in the pane and centers the image.
     */
    public synchronized void zoomToFit() {
        double fitZoom = calculateFitZoom(this.paneWidth,this.paneHeight);
        // A negative result is the no-fit sentinel, so the zoom is left unchanged but the image is
        // still centered.
        if( fitZoom >= 0) {
            zoomFactor = fitZoom;
            clampZoom();
        }

        center(new Point2D.Double(imageWidth/2.0, imageHeight/2.0));
    }

    /**
     * Sets the zoom to 100%, centered on the image point under the given pane point.
     */
    public synchronized void zoom100Percent(int xScreen, int yScreen) {
        // Must run before the zoom changes, since the mapping uses the current zoom and view.
        Point2D.Double centerInImage = paneToImage(new Point2D.Double(xScreen,yScreen));
        zoomFactor = 1.0;

        // At zoom 1.0 a pane length equals an image length, so half the pane width is subtracted
        // directly.
        viewLeft = centerInImage.x - (paneWidth/2.0);

        // keep the view within the image
        viewLeft = Math.max(0.0, viewLeft);
        viewLeft = Math.min(maxViewLeft(), viewLeft);

        viewTop = centerInImage.y - (paneHeight/2.0);
        viewTop = Math.max(0.0,viewTop);
        viewTop = Math.min(maxViewTop(), viewTop);
    }

    public synchronized void zoom100Percent() {
        // Already at 100 % the view is left where it is instead of being recentred.
        if( zoomFactor == 1.0 ) {
            return;
        }

        // Recentres on the image point under the pane center.
        zoom100Percent(paneWidth/2,paneHeight/2);
    }

    /**
     * Largest viewTop that still ends the view at the image bottom: image 1000, pane 400, zoom 2
     * gives 1000 - 200 = 800.
     */
    private double maxViewTop() {
        return imageHeight - (paneHeight / zoomFactor);
    }

    private double maxViewLeft() {
        return imageWidth - (paneWidth / zoomFactor);
    }

    private double paneLengthToImage(double paneLength) {
        return paneLength / zoomFactor;
    }

    public synchronized RectangleBounds getImageInPane() {
        double left,top,right,bottom;
        double scaledImageWidth = scaledImageWidth();
        double scaledImageHeight = scaledImageHeight();

        // When the scaled image is at least as wide as the pane it covers the whole pane;
        // otherwise it is centered: pane 400, scaled width 100 gives 150 to 250.
        if(  this.paneWidth <= scaledImageWidth) {
            // image fills the whole pane width
            left = 0.0;
            right = paneWidth;
        }
        else {
            left = ((double)paneWidth)/2.0 - ((double)scaledImageWidth)/2.0;
            right = ((double)paneWidth)/2.0 + ((double)scaledImageWidth)/2.0;
        }

        if( paneHeight <= scaledImageHeight) {
            top = 0.0;
            bottom = paneHeight;
        }
        else {
            top = ((double)paneHeight)/2.0 - ((double)scaledImageHeight)/2.0;
            bottom = ((double)paneHeight)/2.0 + ((double)scaledImageHeight)/2.0;
        }

        return new RectangleBounds(new Point2D.Double(left,top), new Point2D.Double(right,bottom));
    }

    public synchronized RectangleBounds getImageInImage() {
        double left,top,right,bottom;

        double scaledImageWidth = scaledImageWidth();
        double scaledImageHeight = scaledImageHeight();

        // Only the part from viewLeft to the visible right edge is in the pane.
        if(  this.paneWidth <= scaledImageWidth) {
            // only the visible part of the image width is shown
            left = viewLeft;
            right = visibleRight();
        }
        else {
            // the whole image width is shown
            left = 0.0;
            // The whole image is shown, so the span runs from the first to the last pixel index.
            right = imageWidth-1d;
        }

        if( paneHeight <= scaledImageHeight) {
            // only the visible part of the image height is shown
            top = viewTop;
            bottom = visibleBottom();
        }
        else {
            // the whole image height is shown
            top = 0.0;
            bottom = imageHeight-1d;
        }

        return new RectangleBounds(new Point2D.Double(left,top), new Point2D.Double(right,bottom));
    }

    /**
     * Takes a length in the pane and returns the length in the image currently drawn in
     * the pane.
     *
     * Which it does by dividing by the zoom factor.
     */
    public synchronized double paneToImage(double paneLength) {
        return paneLength / zoomFactor;
    }

    /**
     * Given coordinates in the pane, this method returns the corresponding coordinates in the image.
     *
     * In other words try to figure out what part of the image you would click on if you clicked on the
     * paneX, paneY location?
     */
    public synchronized Double paneToImage(Double pane) {
        Double ret;

        RectangleBounds pane_in_pane = getImageInPane();
        RectangleBounds image_in_image = getImageInImage();

        // Linear map between the pane area the image covers and the image area shown, per axis. A
        // pane width of 0 makes both spans 0 and the result NaN.
        double xScale = (image_in_image.getLowerRight().x - image_in_image.getUpperLeft().x)
                / (pane_in_pane.getLowerRight().x - pane_in_pane.getUpperLeft().x);
        double xCoord = ((pane.x - pane_in_pane.getUpperLeft().x) * xScale) + image_in_image.getUpperLeft().x;

        double yScale = (image_in_image.getLowerRight().y - image_in_image.getUpperLeft().y)
                / (pane_in_pane.getLowerRight().y - pane_in_pane.getUpperLeft().y);
        double yCoord = ((pane.y - pane_in_pane.getUpperLeft().y) * yScale) + image_in_image.getUpperLeft().y;

        ret = new Double(xCoord, yCoord);

        return ret;
    }

    private static double remapCoordinate(double oldCoord, double oldOrigin, double newOrigin, double scale) {
        return ((oldCoord - oldOrigin) * scale) + newOrigin;
    }



    public synchronized RectangleBounds paneToImage(RectangleBounds paneRectangle) {
        RectangleBounds ret;

        RectangleBounds pane_in_pane = getImageInPane();
        RectangleBounds image_in_image = getImageInImage();

        double xScale = (image_in_image.getLowerRight().x - image_in_image.getUpperLeft().x)
                / (pane_in_pane.getLowerRight().x - pane_in_pane.getUpperLeft().x);

        double yScale = (image_in_image.getLowerRight().y - image_in_image.getUpperLeft().y)
                / (pane_in_pane.getLowerRight().y - pane_in_pane.getUpperLeft().y);


        // All four corners are mapped separately, so each corner keeps its own position rather
        // than being rebuilt from two points.
        double ULxCoord = remapCoordinate(
                paneRectangle.getUpperLeft().x,
                pane_in_pane.getUpperLeft().x,
                image_in_image.getUpperLeft().x,
                xScale);

        double URxCoord = remapCoordinate(
                paneRectangle.getUpperRight().x,
                pane_in_pane.getUpperLeft().x,
                image_in_image.getUpperLeft().x,
                xScale);

        double LRxCoord = remapCoordinate(
                paneRectangle.getLowerRight().x,
                pane_in_pane.getUpperLeft().x,
                image_in_image.getUpperLeft().x,
                xScale);

        double LLxCoord = remapCoordinate(
                paneRectangle.getLowerLeft().x,
                pane_in_pane.getUpperLeft().x,
                image_in_image.getUpperLeft().x,
                xScale);


        double ULyCoord = remapCoordinate(
                paneRectangle.getUpperLeft().y,
                pane_in_pane.getUpperLeft().y,
                image_in_image.getUpperLeft().y,
                yScale);

        double URyCoord = remapCoordinate(
                paneRectangle.getUpperRight().y,
                pane_in_pane.getUpperLeft().y,
                image_in_image.getUpperLeft().y,
                yScale);

        double LRyCoord = remapCoordinate(
                paneRectangle.getLowerRight().y,
                pane_in_pane.getUpperLeft().y,
                image_in_image.getUpperLeft().y,
                yScale);

        double LLyCoord = remapCoordinate(
                paneRectangle.getLowerLeft().y,
                pane_in_pane.getUpperLeft().y,
                image_in_image.getUpperLeft().y,
                yScale);


        ret = new RectangleBounds(
                new Point2D.Double(ULxCoord,ULyCoord),
                new Point2D.Double(URxCoord,URyCoord),
                new Point2D.Double(LRxCoord,LRyCoord),
                new Point2D.Double(LLxCoord,LLyCoord)
        );

        return ret;
    }

    /**
     * Pure scale by the zoom with no offset.
     */
    public synchronized  double imageToPane(double imageLength) {
        return imageLength * zoomFactor;
    }

    /**
     * A null rectangle yields null.
     */
    public synchronized RectangleBounds imageToPane(RectangleBounds imageRectangle) {
        RectangleBounds ret;

        if( imageRectangle == null ) {
            return null;
        }

        RectangleBounds pane_in_pane = getImageInPane();
        if( pane_in_pane == null ) {
            return null;
        }

        RectangleBounds image_in_image = getImageInImage();
        if( image_in_image == null) {
            return null;
        }

        // Inverse of the pane-to-image scale: pane span over image span.
        double xScale = (pane_in_pane.getLowerRight().x - pane_in_pane.getUpperLeft().x)
                / (image_in_image.getLowerRight().x - image_in_image.getUpperLeft().x);

        double ULxCoord = (imageRectangle.getUpperLeft().x - image_in_image.getUpperLeft().x) * xScale + pane_in_pane.getUpperLeft().x;
        double URxCoord= (imageRectangle.getUpperRight().x - image_in_image.getUpperLeft().x) * xScale + pane_in_pane.getUpperLeft().x;
        double LRxCoord = (imageRectangle.getLowerRight().x - image_in_image.getUpperLeft().x) * xScale + pane_in_pane.getUpperLeft().x;
        double LLxCoord = (imageRectangle.getLowerLeft().x - image_in_image.getUpperLeft().x) * xScale + pane_in_pane.getUpperLeft().x;

        double yScale = (pane_in_pane.getLowerRight().y - pane_in_pane.getUpperLeft().y)
                        / (image_in_image.getLowerRight().y - image_in_image.getUpperLeft().y);

        double ULyCoord = (imageRectangle.getUpperLeft().y - image_in_image.getUpperLeft().y) * yScale + pane_in_pane.getUpperLeft().y;
        double URyCoord= (imageRectangle.getUpperRight().y - image_in_image.getUpperLeft().y) * yScale + pane_in_pane.getUpperLeft().y;
        double LRyCoord = (imageRectangle.getLowerRight().y - image_in_image.getUpperLeft().y) * yScale + pane_in_pane.getUpperLeft().y;
        double LLyCoord = (imageRectangle.getLowerLeft().y - image_in_image.getUpperLeft().y) * yScale + pane_in_pane.getUpperLeft().y;

        ret = new RectangleBounds(
                new Point2D.Double(ULxCoord,ULyCoord),
                new Point2D.Double(URxCoord,URyCoord),
                new Point2D.Double(LRxCoord,LRyCoord),
                new Point2D.Double(LLxCoord,LLyCoord)
        );

        return ret;
    }

    public synchronized Double imageToPane(Point2D.Double image) {
        Point2D.Double ret;

        // A null point yields null.
        if( image == null) {
            return null;
        }


        RectangleBounds pane_in_pane = getImageInPane();
        if( pane_in_pane == null ) {
            return null;
        }

        RectangleBounds image_in_image = getImageInImage();
        if( image_in_image == null) {
            return null;
        }

        double xScale = (pane_in_pane.getLowerRight().x - pane_in_pane.getUpperLeft().x)
                / (image_in_image.getLowerRight().x - image_in_image.getUpperLeft().x);

        double xCoord = (image.x - image_in_image.getUpperLeft().x) * xScale + pane_in_pane.getUpperLeft().x;

        double yScale = (pane_in_pane.getLowerRight().y - pane_in_pane.getUpperLeft().y)
                / (image_in_image.getLowerRight().y - image_in_image.getUpperLeft().y);

        double yCoord = (image.y - image_in_image.getUpperLeft().y) * yScale + pane_in_pane.getUpperLeft().y;

        ret = new Point2D.Double(xCoord,yCoord);

        return ret;
    }

    private double getViewLeft() {
        return viewLeft;
    }

    private void setViewLeft(double viewLeft) {
        this.viewLeft = viewLeft;
    }

    private double getViewTop() {
        return viewTop;
    }

    private void setViewTop(double viewTop) {
        this.viewTop = viewTop;
    }

    /**
     * Clamped into the allowed zoom range after setting.
     */
    private void setZoomFactor(double zoomFactor) {
        this.zoomFactor = zoomFactor;

        clampZoom();
    }

    /**
     * This method must be called if the image dimensions or the pane dimensions are
     * changed.
     *
     * Here is what we want to be invariant while these changes are occur:
     *  - the center pixel stays the center pixel
     *  - it stays at the same scale
     *
     * So we want to do the following:
     * - Calculate center of pane in image
     * - set new dimensions
     * - adjust zoom factor to keep the scale such that one screen pixel represents the same number
     *   of actual pixels (i.e. if one screen pixel used to = 4 image pixels, one screen pixel still = 4
     *   image pixels).
     * - adjust viewTop and viewLeft such that the point originally in the center pixel is still dead center
     */
    public synchronized void resetForNewDimensions(int newPaneWidth, int newPaneHeight, double newImageWidth, double newImageHeight) {
        // - Calculate center of pane in image
        Double paneCenterInImage = getPaneCenterInImage();

        // old state (for later comparison)
        double oldImageWidth = imageWidth;
        double oldImageHeight = imageHeight;
        double oldPaneWidth = paneWidth;
        double oldZoom = zoomFactor;

        // - set new dimensions
        this.setPaneDimensions(newPaneWidth,newPaneHeight);
        this.setImageDimensions(newImageWidth, newImageHeight);

        // Non-positive sizes on either side leave no width ratio, so the view falls back to
        // zoom-to-fit; with a zero image size the fit returns -1 and only the centering happens.
        if( newImageWidth <= 0d || newImageHeight <= 0d || oldImageWidth <= 0d || oldImageHeight <= 0d) {
            // If any image dimension is not positive then zoom to fit
            zoomToFit();
        }
        else {
            // - adjust zoom factor to keep the scale such that one screen pixel represents the same number
            //   of actual pixels (i.e. if one screen pixel used to = 4 image pixels, one screen pixel still = 4
            //   image pixels).
            double newZoom = oldZoom * (oldImageWidth / newImageWidth);
            this.setZoomFactor(newZoom);

            // - adjust viewTop and viewLeft such that the point originally in the center pixel is still dead center
            double widthRatio = newImageWidth / oldImageWidth;
            double heightRatio = newImageHeight / oldImageHeight;

            // This code scales the center pixel we've been looking at to the corresponding point of the new image.
            // Think of it as clicking on the center pixel (before-width/2,before-height/2) and finding the new pixel
            // which it corresponds to in the new size image (after-width/2,after-height/2); then setting the center
            // to that point.
            Double scaledCenterPoint = new Point2D.Double();
            // The center is scaled per axis, so the same relative spot is kept even when the
            // aspect ratio changes.
            scaledCenterPoint.x = paneCenterInImage.x * widthRatio;
            scaledCenterPoint.y = paneCenterInImage.y * heightRatio;

            center(scaledCenterPoint);
        }
    }
}
