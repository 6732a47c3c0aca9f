/*
 * Orders image handles by their "datelastedited" Date property, treating never-edited handles as
 * lower than edited ones and breaking remaining ties by hash code. The ascending flag reverses the
 * result. Undecorated handles fall back to hash-code order, unaffected by the flag.
 */
package org.melleno.client.model.content;

import java.util.Comparator;
import java.util.Date;

import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

class SortingFilteringContentProvider$DateLastEditedComparator implements Comparator<IImageHandle> {
	
	private boolean ascending;
	
	public SortingFilteringContentProvider$DateLastEditedComparator(boolean ascending) {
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
			Date date1 = (Date)decHandle1.getProperty("datelastedited");
			Date date2 = (Date)decHandle2.getProperty("datelastedited");
			
			// A missing edit date sorts below any present one, so when ascending is true unedited
			// handles come first.
			if (date1!=null && date2==null) {
				compare = 1;
			} else if (date1==null && date2!=null) {
				compare = -1;
			} else if (date1==null && date2==null) {
				//if both not edited then fallback to using the date created
				SortingFilteringContentProvider$DateCreatedComparator comp = 
					new SortingFilteringContentProvider$DateCreatedComparator(ascending);
				// Returns at once because the date-created comparator already applies the same
				// ascending flag; falling through to the negation below would reverse the order
				// twice.
				return comp.compare(handle1, handle2);
			} else {
				compare = date1.compareTo(date2);
			}
		}
		
		if (compare == 0) {
			//fallback to using the hashCode
			compare = Integer.compare(handle1.hashCode(), handle2.hashCode());
		}

		if (!ascending) {
			compare = -compare;
		}
		
		return compare;
	}

}
