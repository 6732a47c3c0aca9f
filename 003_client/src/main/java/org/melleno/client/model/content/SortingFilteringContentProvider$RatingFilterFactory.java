/*
 * Maps a rating filter type to the matching filter subclass, each built with the same rating
 * threshold; it is a static utility with a private constructor, so it cannot be instantiated.
 */
package org.melleno.client.model.content;

import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Factory for rating filters
 */
class SortingFilteringContentProvider$RatingFilterFactory {
	
	private SortingFilteringContentProvider$RatingFilterFactory() {
	}
	
	public static SortingFilteringContentProvider$Filter<IImageHandle> createFilter(
			int rating, ImageRatingFilterType filterType) {
		SortingFilteringContentProvider$Filter<IImageHandle> filter = null;
		
		if (filterType == ImageRatingFilterType.AND_HIGHER) {
			filter = new SortingFilteringContentProvider$RatingFilter_AND_HIGHER_Matcher(rating);
		} else if (filterType == ImageRatingFilterType.AND_LOWER) {
			filter = new SortingFilteringContentProvider$RatingFilter_AND_LOWER_Matcher(rating);
		} else if (filterType == ImageRatingFilterType.ONLY) {
			filter = new SortingFilteringContentProvider$RatingFilter_ONLY_Matcher(rating);
		} 
		
		// Any filter type other than the three handled, including null, leaves the result null, so
		// the caller receives no filter object.
		return filter;
	}
}
