package org.melleno.client.ui.actions.rating;

import org.eclipse.ui.IWorkbenchWindow;
import org.melleno.client.model.image.ImageRating;

/**
 * Rate photos "***".
 */
public final class RateThreeStarsAction
    extends RatingAction {
    
    /** Action ID. */
    private static String actionId = "org.melleno.client.ui.actions.rating.RateImagesThreeStars";

	/**
	 * Ctor.
	 * @param window Workbench window.
	 */
	public RateThreeStarsAction(IWorkbenchWindow window) {
		super(window);
	}
	
	/**
	 * Get the ID of this rating action.
	 */
	@Override
	protected final String getRatingId() {
		return "org.melleno.client.ui.actions.rating.RateImagesThreeStars";
	}

	/**
	 * Get the image rating that this action applies to an image.
	 */
	@Override
	protected final ImageRating getRating() {
		return ImageRating.THREESTARS;
	}

	/**
	 * Get label.
	 */
	@Override
	protected final String getLabel() {
		return "***";
	}

}
