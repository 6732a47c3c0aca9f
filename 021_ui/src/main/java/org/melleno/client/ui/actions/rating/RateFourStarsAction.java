package org.melleno.client.ui.actions.rating;

import org.eclipse.ui.IWorkbenchWindow;
import org.melleno.client.model.image.ImageRating;

/**
 * Rate photos "****".
 */
public final class RateFourStarsAction
    extends RatingAction {
    
    /** Action ID. */
    private static String actionId = "org.melleno.client.ui.actions.rating.RateImagesFourStars";

	/**
	 * Ctor.
	 * @param window Workbench window.
	 */
	public RateFourStarsAction(IWorkbenchWindow window) {
		super(window);
	}
	
	/**
	 * Get the ID of this rating action.
	 */
	@Override
	protected final String getRatingId() {
		return "org.melleno.client.ui.actions.rating.RateImagesFourStars";
	}

	/**
	 * Get the image rating that this action applies to an image.
	 */
	@Override
	protected final ImageRating getRating() {
		return ImageRating.FOURSTARS;
	}

	/**
	 * Get label.
	 */
	@Override
	protected final String getLabel() {
		return "****";
	}

}
