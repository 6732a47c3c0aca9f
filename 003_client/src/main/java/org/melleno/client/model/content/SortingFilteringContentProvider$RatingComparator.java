/*
 * Orders image handles by their Integer "rating" property, breaking ties by hash code and
 * reversing the result when ascending is false. Undecorated handles are compared by hash code
 * alone, whatever the direction.
 */
package org.melleno.client.model.content;

import java.util.Comparator;

import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

class SortingFilteringContentProvider$RatingComparator implements Comparator<IImageHandle> {
	
	private boolean ascending;
	
	public SortingFilteringContentProvider$RatingComparator(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public int compare(IImageHandle handle1, IImageHandle handle2) {
		int compare = 0;
			
		if ( !(handle1 instanceof IDecoratedImageHandle) || 
			 !(handle2 instanceof IDecoratedImageHandle)) {
			
			//if we can't compare then just use the hashCode so order is stable
			return Integer.compare(handle1.hashCode(), handle2.hashCode());
		}
			
		IDecoratedImageHandle decHandle1 = (IDecoratedImageHandle)handle1;
		IDecoratedImageHandle decHandle2 = (IDecoratedImageHandle)handle2;
			
		if (compare == 0) {
			Integer rating1 = (Integer)decHandle1.getProperty("rating");
			Integer rating2 = (Integer)decHandle2.getProperty("rating");
			// A missing rating counts as 0. For example, ratings 4 and null give 4 - 0 = 4, so the
			// rated handle sorts after the unrated one when ascending.
			compare = 
				((rating1 != null) ? rating1.intValue() : 0) -
				((rating2 != null) ? rating2.intValue() : 0);
				
			//if rating is the same then fallback to using the hashCode
			if (compare==0) {
				compare = Integer.compare(handle1.hashCode(), handle2.hashCode());
			}
				
			if (!ascending) {
				compare = -compare;
			}
		}
		
		return compare;
	}

}
