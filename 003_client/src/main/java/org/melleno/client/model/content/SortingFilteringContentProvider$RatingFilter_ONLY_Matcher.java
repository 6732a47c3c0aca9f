/*
 * Passes only handles whose rating equals the threshold exactly: with threshold 3, rating 3
 * matches, but 2 and 4 do not.
 */
package org.melleno.client.model.content;

class SortingFilteringContentProvider$RatingFilter_ONLY_Matcher 
	extends SortingFilteringContentProvider$AbstractRatingFilter {
	
	public SortingFilteringContentProvider$RatingFilter_ONLY_Matcher(int rating) {
		super(rating);
	}

	@Override
	protected boolean matchRating(int itemRating) {
		return (itemRating == rating);
	}
}
