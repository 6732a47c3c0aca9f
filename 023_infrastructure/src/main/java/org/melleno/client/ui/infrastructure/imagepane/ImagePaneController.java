package org.melleno.client.ui.infrastructure.imagepane;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.delta.ImageRatedModelDelta;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.RatingHelper;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.imagepane.aggregate.IImagePaneAggregate;
import org.melleno.client.ui.infrastructure.imagepane.input.IImagePaneInputHandler;
import org.melleno.client.ui.infrastructure.widgets.rating.RatingControlSwing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the behavior for an image pane. This separates the image display (the
 * <code>IImagePaneAggregate</code>) from its control (panning, zooming, rating, changing the displayed image, etc.),
 * implemented with this class.
 */
public class ImagePaneController {
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * The <code>IImagePaneAggregate</code> that we are controlling.
	 */
	private IImagePaneAggregate aggregate;

	/**
	 * Handles the zooming, panning, etc., for this controller.
	 */
	ImagePaneGeometry geometry = new ImagePaneGeometry();

	/**
	 * Handles rating/unrating an image
	 */
	RatingHelper ratingHelper = new RatingHelper();

	/**
	 * Our model change listener
	 */
	private IModelChangeListener modelChangeListener;

	/**
	 * The image handle for the image that we are displaying in this controller's image
	 * pane.
	 */
	IImageHandle imageHandle;

	/**
	 * Utilty for processing model deltas
	 */
	ModelDeltaProcessor modelDeltaProcessor = new ModelDeltaProcessor();

	/**
	 * Flag for whether the model listener has been registered
	 */
	private boolean listenerRegistered;

	/**
	 * Represents the last time the image pane resized.
	 * <br>
	 * This value is set in <code>onComponentResized()</code>.
	 * <br>
	 * 2,500 milliseconds (2.5 seconds) indicates the image pane is still dynamically
	 * resizing.
	 */
	long lastResizeTime;

	/**
	 * Number of rating stars to select if we don't already have a rating
	 */
	private static final int DEFAULT_LEVEL = 3;

	/**
	 * Our current rendering controller
	 */
	private IImagePaneRenderingController renderingController;

	/**
	 * Constructs the ImagePaneController
	 *
	 * @param aggregate The image pane aggregate that this controller controls.
	 */
	public ImagePaneController(IImagePaneAggregate aggregate) {

		// Hold the aggregate
		this.aggregate = aggregate;

		/*
		 * Create a model change listener
		 */
		modelChangeListener = new IModelChangeListener() {
			/*
			 * Handle a model change
			 */
			@Override
            public void onModelChanged(IModelDelta delta) {
				updateRatingFromDelta(delta);
			}
		};
		// This listener is registered once per controller. dispose() removes only the listener
		// held in modelChangeListener.
		PGCore.getInstance().getModel().addChangeListener(modelChangeListener);

		/*
		 * Register to be notified of star changes
		 */
		getRatingControl().addPropertyChangeListener(
			getRatingControl().getStarUpdateProperty(),
			new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// This fires on star updates from the rating control and writes the new rating
					// through RatingHelper.
					applyStarRating();
				}
			}
		);

		// Handle resizing
		getImagePane().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				onComponentResized(e);
			}
		});
	}


	/**
	 * Sets the image and rendering controller for this controller's pane.
	 * @param imageHandle handle of the image to display
	 * @param renderingController provides the renderer's image dimensions, which are used for zooming to fit/100%, etc.,
	 * 		and the painters for the image
	 */
	public void setRenderingController(IImageHandle imageHandle, IImagePaneRenderingController renderingController) {

		/*
		 * We assume we need to initialize things unless we can
		 * determine that this image was changed instead of
		 * thrown in.
		 */
		boolean imageHasChanged = false;

		/*
		 * If there is currently an image and if the image
		 * handles are equal then we assume it has changed
		 */
		if ((this.imageHandle != null) && this.imageHandle.equals(imageHandle)) {
			// Equal handles mean the same image is being shown again, such as after a zoom
			// re-render, so the current zoom and pan are kept rather than refit.
			imageHasChanged = true;
		}

		/*
		 * Hold the new image handle for this image
		 */
		this.imageHandle = imageHandle;

		/*
		 * Get the sizes from the panes
		 */
		int imagePaneWidth = getImagePane().getWidth();
		int imagePaneHeight = getImagePane().getHeight();
		int rendererImageWidth = renderingController.getImageWidth();
		int rendererImageHeight = renderingController.getImageHeight();

		// The guard skips building the message string when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Viewing image with image handle ").append(imageHandle).append(". Image pane dimensions: [").append(imagePaneWidth).append("x").append(imagePaneHeight).append("], renderer dimensions: [").append(rendererImageWidth).append("x").append(rendererImageHeight).append("]").toString());
		}

		/*
		 * If the image has changed, don't re-initialize. We assume this is because of a zoom.
		 * Just set the new geometry information and leave it be
		 */
		if (imageHasChanged) {
			// Keeps the current view and only updates the pane and image sizes. The else branch
			// starts a newly shown image zoomed to fit.
			geometry.resetForNewDimensions(imagePaneWidth, imagePaneHeight, rendererImageWidth, rendererImageHeight);
		}

		/*
		 * Otherwise, reset everything to zoom to fit
		 */
		else {
			geometry.setPaneDimensions(imagePaneWidth, imagePaneHeight);
			geometry.setImageDimensions(rendererImageWidth, rendererImageHeight);
			geometry.zoomToFit();
		}

		/*
		 * Set the rating on the rating control
		 */
		ImageRating rating = ratingHelper.getRating(imageHandle);
		// The rating id is used directly as the number of selected stars.
		getRatingControl().setNumStarsSelected(rating.getId());

		/*
		 * Update the painters
		 */
		getImagePane().setPainter(renderingController.getImagePainter());
		// The overlay painter draws after the image painter, on top of the image.
		getImageOverlay().setPainter(renderingController.getImageOverlayPainter());

		/*
		 * Repaint the image
		 */
		repaint();
	}

	/**
	 * Each call adds another star listener in addition to the one added by the constructor. Every
	 * listener calls applyStarRating on each star change.
	 */
	private void reattachStarListener() {
		getRatingControl().addPropertyChangeListener(
			getRatingControl().getStarUpdateProperty(),
			new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					applyStarRating();
				}
			}
		);
	}

	/**
	 * Applies the currently selected star rating to the selected image
	 *
	 * @internal - Called on star update callback
	 */
	private void applyStarRating() {

		/*
		 * If there is no image handle, there is nothing to rate
		 */
		if (imageHandle == null) {
			// Star changes made before any image is set are ignored.
			return;
		}

		/*
		 * Get the rating
		 */
		ImageRating rating = ImageRating.fromId(getRatingControl().getNumStarsSelected());

		/*
		 * Only apply a valid rating
		 */
		if (rating != null) {
			// A star count that ImageRating.fromId does not map to a rating is ignored.
			ratingHelper.setRating(this.imageHandle, rating);
		}
	}

	/**
	 * Registers a model listener
	 */
	private void reregisterModelListener() {
		/*
		 * Create a model change listener
		 */
		modelChangeListener = new IModelChangeListener() {
			/*
			 * Handle a model change
			 */
			@Override
            public void onModelChanged(IModelDelta delta) {
				updateRatingFromDelta(delta);
			}
		};
		// This replaces modelChangeListener without removing the previous one from the model.
		// dispose() then removes only the newest one.
		PGCore.getInstance().getModel().addChangeListener(modelChangeListener);
	}

	/**
	 * Updates the pane's rating from the model delta
	 *
	 * @param delta
	 */
	private void updateRatingFromDelta(IModelDelta delta) {

		/*
		 * Process the model delta
		 */
		if (modelDeltaProcessor.isImageRatedModelDelta(delta)) {
			List<ImageRatedModelDelta> imageRatedDeltas = modelDeltaProcessor.getImageRatedModelDeltas(delta);

			/*
			 * Search the list for our image handle
			 */
			for (ImageRatedModelDelta ratedDelta : imageRatedDeltas) {
				// Only deltas for the image currently shown update the stars. A delta batch for
				// other images leaves the control unchanged.
				if (ratedDelta.getImageHandle().equals(imageHandle)) {
					getRatingControl().setNumStarsSelected(ratedDelta.getNewRating().getId());
				}
			}
		}
	}

	/**
	 * Adds listeners to handle the resizing of the image pane
	 */
	private void addResizeListener() {
		// Each call adds another resize listener alongside the constructor's. Every listener runs
		// onComponentResized on each resize.
		getImagePane().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				onComponentResized(e);
			}
		});
	}

	/**
	 * Called when the image pane is resized.
	 *
	 * @param e The resize event
	 */
	private void onComponentResized(ComponentEvent e) {

		/*
		 * Do nothing if there is no image
		 */
		if (imageHandle == null) {
			// With no image, the resize is ignored entirely. Neither lastResizeTime nor the pane
			// size is updated; setRenderingController reads the pane size itself when an image
			// arrives.
			return;
		}

		/*
		 * Hold this time so we can determine whether this
		 * resizing happened 'a while ago' or 'just now'.
		 * See lastResizeTime comment for more info.
		 */
		lastResizeTime = System.currentTimeMillis();

		/*
		 * Hold the center point in the image that will be at the center of
		 * the image pane after the resize has been handled. Note that this
		 * only gets used if we weren't already zoomed to fit.
		 */
		Point2D.Double paneCenterInImage = geometry.getPaneCenterInImage();

		/*
		 * Hold the current zoom factor(s)
		 */
		double zoomToFitZoomFactor = geometry.calculateZoomToFitZoomFactor();
		double zoomFactor = geometry.getZoomFactor();

		/*
		 * Get the canvas that forced this call
		 */
		Component component = (Component)e.getSource();

		/*
		 * Get the bounds of that canvas
		 */
		int canvasWidth = component.getWidth();
		int canvasHeight = component.getHeight();

		/*
		 * Set the pane dimensions on the geometry. This has to be done even before the paint.
		 */
		geometry.setPaneDimensions(canvasWidth, canvasHeight);

		/*
		 * If the geometry and the zoom window are different, set the new center point in the image
		 */
		if (
			(!Double.isNaN(zoomFactor)) &&
			(!Double.isNaN(zoomToFitZoomFactor)) &&
			(roundToThousandths(zoomFactor) != roundToThousandths(zoomToFitZoomFactor))
		) {
			geometry.center(paneCenterInImage);
		}
		/*
		 * If the zoom factors are the same, zoom to fit
		 */
		else {
			geometry.zoomToFit();
		}

		/*
		 * Repaint
		 */
		repaint();
	}

	/**
	 * Determines if the image pane is being actively resized
	 *
	 * @return whether the image is being resized
	 */
	public boolean isImagePaneResizing() {
		long now = System.currentTimeMillis();
		// lastResizeTime starts at 0, so before any resize the difference is huge and the result
		// is false. If the last resize was at 10,000 ms, a query at 12,500 returns true and one at
		// 12,501 returns false.
		long deltaMillis = now - lastResizeTime;

		/*
		 * Determine whether this resizing was in the last 2.5 seconds
		 */
		boolean result = (deltaMillis <= 2500);

		return result;
	}

	/**
	 * Rounds a number to the nearest thousandths
	 *
	 * @param d
	 * @return Rounded number
	 */
	private static double roundToThousandths(double d) {

		// BigDecimal(double) throws on NaN and infinity, so callers exclude NaN before calling.
		if (d == 0.0) return d;

		// This uses the exact binary value of d, not its decimal text. For example, 0.66666 gives
		// 0.667 and 1.23449 gives 1.234.
		BigDecimal bd = new BigDecimal(d);
		bd = bd.setScale(3, BigDecimal.ROUND_HALF_UP);
		double result = bd.doubleValue();
		return result;
	}

	/**
	 * Returns the image pane aggregate
	 * @return
	 */
	public IImagePaneAggregate getImagePaneAggregate() {
		return aggregate;
	}

	/**
	 * Gets the image pane from our aggregate
	 *
	 * @return Our image pane
	 */
	public ImagePane getImagePane() {
		return aggregate.getImagePane();
	}

	/**
	 * Private getter to get the image overlay pane from our aggregate
	 *
	 * @return Our image overlay pane
	 */
	private ImagePaneImageOverlay getImageOverlay() {
		return aggregate.getImageOverlay();
	}

	/**
	 * Gets the controls overlay out of our aggregate
	 *
	 * @return ImagePaneControlsOverlay gotten from our aggregate
	 */
	public ImagePaneControlsOverlay getImagePaneControlsOverlay() {
		return aggregate.getControlsOverlay();
	}

	/**
	 * Gets the message overlay out of our aggregate
	 * @return
	 */
	public ImagePaneMessageOverlay getMessageOverlay() {
		return aggregate.getMessageOverlay();
	}

	/**
	 * Returns this controller's <code>ImagePaneGeometry</code>
	 *
	 * @return geometry
	 */
	public ImagePaneGeometry getImagePaneGeometry() {
		return geometry;
	}

	/**
	 * Gets the image pane aggregate's input handler
	 * @return
	 */
	public IImagePaneInputHandler getInputHandler() {
		// This fails fast when there is no aggregate, rather than dereferencing it.
		PGAssert.assertNotNull("imagePaneAggregate", aggregate); //$NON-NLS-1$
		return aggregate.getInputHandler();
	}

	/**
	 * Gets the current rating of the image being viewed
	 *
	 * @return current rating
	 */
	@SuppressWarnings("unused")
	private ImageRating getCurrentRating() {
		return ratingHelper.getRating(imageHandle);
	}

	/**
	 * Gets the rating control for this controller
	 *
	 * @return RatingControlSwing
	 */
	final RatingControlSwing getRatingControl() {
		ImagePaneControlsOverlay imagePaneControlsOverlay = aggregate.getControlsOverlay();
		// A controls overlay is required, because every rating operation goes through its rating
		// control.
		PGAssert.assertNotNull("imagePaneControlsOverlay", imagePaneControlsOverlay); //$NON-NLS-1$
		return imagePaneControlsOverlay.getRatingControl();
	}

	/**
	 * Convenience function to repaint the pane
	 */
	public void repaint() {
		// This repaints the whole aggregate stack. Use repaintControlsOverlay() when only the
		// controls changed.
		logger.trace("Repaint of the entire stack requested.");
		aggregate.repaint();
	}

	/**
	 * Repaints the image pane's controls overlay
	 */
	public void repaintControlsOverlay() {
		logger.trace("Repaint of only the controls overlay requested.");
		getImagePaneControlsOverlay().repaint();
	}

	/**
	 * Disposes this controller and its resources
	 */
	@SuppressWarnings("unused")
	public void dispose() {

		/*
		 * Remove the model listener
		 */
		PGCore.getInstance().getModel().removeChangeListener(modelChangeListener);
	}

	/**
	 * Whether this controller is disposed
	 */
	@SuppressWarnings("unused")
    public boolean isDisposed() {
		// This always returns false, even after dispose().
		return false;
	}

	/**
	 * Zooms in
	 */
	public void zoomIn() {
		geometry.zoom(true);
		repaint();
	}

	/**
	 * Pans down
	 */
	public void panDown() {
		geometry.panDown();
		repaint();
	}

	/**
	 * Pans up
	 */
	public void panUp() {
		geometry.panUp();
		repaint();
	}

	/**
	 * Pans left
	 */
	public void panLeft() {
		geometry.panLeft();
		repaint();
	}

	/**
	 * Pans right
	 */
	public void panRight() {
		geometry.panRight();
		repaint();
	}

	/**
	 * Pans in the specified direction
	 */
	public void panDxDy(int dx, int dy) {
		geometry.panDxDy(dx, dy);
		repaint();
	}

	/**
	 * Zooms out
	 */
	public void zoomOut() {
		geometry.zoom(false);
		repaint();
	}

	/**
	 * Zooms to fit
	 */
	public void zoomToFit() {
		geometry.zoomToFit();
		repaint();
	}

	/**
	 * Zooms to 100%
	 */
	public void zoom100Percent() {
		geometry.zoom100Percent();
		repaint();
	}

	/**
	 * Zooms to 100% around the specified point.
	 * @point{x,y} actual center that should remain at the center after the zoom
	 */
	public void zoom100Percent(int actualCenterX, int actualCenterY) {
		geometry.zoom100Percent(actualCenterX, actualCenterY);
		repaint();
	}

	/**
	 * Zooms to 100% around the specified point if zoomed to fit, otherwise zooms to fit.
	 * @point{x,y} actual center that should remain at the center after the zoom to 100%
	 */
	public void toggleZoomToFitOr100Percent(int actualCenterX, int actualCenterY) {

		double zoomToFitZoomFactor = geometry.calculateZoomToFitZoomFactor();
		double zoomFactor = geometry.getZoomFactor();
		// This uses the same three-decimal test as onComponentResized, so both agree on what
		// counts as fitted.
		boolean isZoomToFit = (!Double.isNaN(zoomFactor)) &&
			(!Double.isNaN(zoomToFitZoomFactor)) &&
			(roundToThousandths(zoomFactor) == roundToThousandths(zoomToFitZoomFactor));
		if(isZoomToFit) {
			zoom100Percent(actualCenterX, actualCenterY);
		}
		else {
			zoomToFit();
		}
	}

	/**
	 * Restores the state of this controller to that of the provided state object
	 *
	 * @param state ImagePaneGeometry state object
	 */
	public void restoreGeometry(ImagePaneGeometry.State state) {
		// No repaint is done here. The caller must repaint for the restored geometry to show.
		geometry.adaptToState(state);
	}

	/**
	 * Sets the cursor of the composite in which we display the image
	 *
	 * @param cursor
	 */
	public void setCursor(Cursor cursor) {
		aggregate.setCursor(cursor);
	}
}
