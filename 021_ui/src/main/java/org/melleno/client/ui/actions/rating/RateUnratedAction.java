package org.melleno.client.ui.actions.rating;

import org.eclipse.ui.IWorkbenchWindow;
import org.melleno.client.model.image.ImageRating;

/**
 * Un-rate photos.
 */
public final class RateUnratedAction
    extends RatingAction {
    
    /** Action ID. */
    private static String actionId = "org.melleno.client.ui.actions.rating.RateImagesZeroStar";

	/**
	 * Ctor.
	 * @param window Workbench window.
	 */
	public RateUnratedAction(IWorkbenchWindow window) {
		super(window);
	}
	
	/**
	 * Get the ID of this rating action.
	 */
	@Override
	protected final String getRatingId() {
		return "org.melleno.client.ui.actions.rating.RateImagesZeroStar";
	}

	/**
	 * Get the image rating that this action applies to an image.
	 */
	@Override
	protected final ImageRating getRating() {
		return ImageRating.UNRATED;
	}

	/**
	 * Get label.
	 */
	@Override
	protected final String getLabel() {
		return "Un-rate";
	}

	/**
	 * Get tooltip.
	 */
	@Override
	protected final String getTooltip() {
		RateUnratedAction self = this;
		return self.getLabel();
	}
	
}
