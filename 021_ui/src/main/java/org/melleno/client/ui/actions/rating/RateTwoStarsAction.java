package org.melleno.client.ui.actions.rating;

import org.eclipse.ui.IWorkbenchWindow;
import org.melleno.client.model.image.ImageRating;

/**
 * Rate photos "**".
 */
public final class RateTwoStarsAction
    extends RatingAction {
    
    /** Action ID. */
    private static String actionId = "org.melleno.client.ui.actions.rating.RateImagesTwoStars";

	/**
	 * Ctor.
	 * @param window Workbench window.
	 */
	public RateTwoStarsAction(IWorkbenchWindow window) {
		super(window);
	}
	
	/**
	 * Get the ID of this rating action.
	 */
	@Override
	protected final String getRatingId() {
		return "org.melleno.client.ui.actions.rating.RateImagesTwoStars";
	}

	/**
	 * Get the image rating that this action applies to an image.
	 */
	@Override
	protected final ImageRating getRating() {
		return ImageRating.TWOSTARS;
	}

	/**
	 * Get label.
	 */
	@Override
	protected final String getLabel() {
		return "**";
	}

}
