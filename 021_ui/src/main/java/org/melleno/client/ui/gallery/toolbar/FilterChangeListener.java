package org.melleno.client.ui.gallery.toolbar;

import org.melleno.client.model.content.ImageRatingFilterType;

/**
 * Listens for changes to the navigation toolbar rating filter.
 * 
 */
public interface FilterChangeListener {

	void onFilterChanged(int ratingFilterValue, ImageRatingFilterType ratingType);

}
