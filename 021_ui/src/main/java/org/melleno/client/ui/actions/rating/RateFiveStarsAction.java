package org.melleno.client.ui.actions.rating;

import org.eclipse.ui.IWorkbenchWindow;
import org.melleno.client.model.image.ImageRating;

/**
 * Rate photos "*****".
 */
public final class RateFiveStarsAction
    extends RatingAction {
    
    /** Action ID. */
    private static String actionId = "org.melleno.client.ui.actions.rating.RateImagesFiveStars";

	/**
	 * Ctor.
	 * @param window Workbench window.
	 */
	public RateFiveStarsAction(IWorkbenchWindow window) {
		super(window);
	}
	
	/**
	 * Get the ID of this rating action.
	 */
	@Override
	protected final String getRatingId() {
		return "org.melleno.client.ui.actions.rating.RateImagesFiveStars";
	}

	/**
	 * Get the image rating that this action applies to an image.
	 */
	@Override
	protected final ImageRating getRating() {
		return ImageRating.FIVESTARS;
	}

	/**
	 * Get label.
	 */
	@Override
	protected final String getLabel() {
		return "*****";
	}

}
