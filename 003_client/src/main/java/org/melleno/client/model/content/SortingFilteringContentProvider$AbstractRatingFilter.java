/*
 * Decides whether an image handle passes a rating filter. Only decorated handles that carry an
 * Integer "rating" property are tested, and subclasses compare that value against the threshold
 * fixed at construction.
 */
package org.melleno.client.model.content;

import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Filters logical items based on their rating
 */
abstract class SortingFilteringContentProvider$AbstractRatingFilter 
	implements SortingFilteringContentProvider$Filter<IImageHandle> {
	
	protected final int rating;
	
	protected SortingFilteringContentProvider$AbstractRatingFilter(int rating) {
		this.rating = rating;
	}
	
	@Override
	public boolean matches(IImageHandle handle) {
		if (!(handle instanceof IDecoratedImageHandle)) {
			return false;
		}
		
		IDecoratedImageHandle decHandle = (IDecoratedImageHandle)handle;
		// A missing rating or an undecorated handle fails every rating filter, so unrated items
		// never match.
		Integer itemRating = (Integer)decHandle.getProperty("rating");
		if (itemRating==null) {
			return false;
		}
		
		return matchRating(itemRating.intValue());
	}

	protected abstract boolean matchRating(int itemRating);
}
