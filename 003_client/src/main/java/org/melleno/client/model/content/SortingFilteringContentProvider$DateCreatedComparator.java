/*
 * Orders image handles by their "datecreated" Date property, breaking ties by hash code, and
 * reverses the result when ascending is false. Handles that are not decorated have no properties
 * to read, so they are ordered by hash code alone and the direction flag is ignored.
 */
package org.melleno.client.model.content;

import java.util.Comparator;
import java.util.Date;

import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

class SortingFilteringContentProvider$DateCreatedComparator implements Comparator<IImageHandle> {
	
	private boolean ascending;
	
	public SortingFilteringContentProvider$DateCreatedComparator(boolean ascending) {
		this.ascending = ascending;
	}

	@Override
	public int compare(IImageHandle handle1, IImageHandle handle2) {
		int compare = 0;
			
		if ( !(handle1 instanceof IDecoratedImageHandle) || 
			 !(handle2 instanceof IDecoratedImageHandle)) {
			
			//if we can't compare then just use the hashCode so order is stable
			compare = Integer.compare(handle1.hashCode(), handle2.hashCode());
			return compare;
		}
			
		IDecoratedImageHandle decHandle1 = (IDecoratedImageHandle)handle1;
		IDecoratedImageHandle decHandle2 = (IDecoratedImageHandle)handle2;
			
		if (compare == 0) {
			// The casts assume the property holds a Date; an earlier creation date gives a
			// negative result, which puts that handle first in ascending order.
			Date date1 = (Date)decHandle1.getProperty("datecreated");
			Date date2 = (Date)decHandle2.getProperty("datecreated");
			compare = date1.compareTo(date2);
				
			//if the date is the same then fallback to using the hashCode
			if (compare==0) {
				compare = Integer.compare(handle1.hashCode(), handle2.hashCode());
			}
				
			// The negation also covers the hash-code tie-break, so descending order is the exact
			// mirror of ascending order.
			if (!ascending) {
				compare = -compare;
			}
		}
		
		return compare;
	}

}
