/*
 * Passes handles whose rating is at least the threshold: with threshold 3, ratings 3 and 5 match,
 * but 2 does not.
 */
package org.melleno.client.model.content;

class SortingFilteringContentProvider$RatingFilter_AND_HIGHER_Matcher 
	extends SortingFilteringContentProvider$AbstractRatingFilter {
	
	public SortingFilteringContentProvider$RatingFilter_AND_HIGHER_Matcher(int rating) {
		super(rating);
	}

	@Override
	protected boolean matchRating(int itemRating) {
		return (itemRating >= rating);
	}
}
