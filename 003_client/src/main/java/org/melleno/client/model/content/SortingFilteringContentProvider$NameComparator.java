/*
 * Orders image handles alphabetically by their "name" String property, breaking ties by hash code
 * and reversing the outcome when ascending is false. Undecorated handles are ordered by hash code
 * alone, without the direction flag.
 */
package org.melleno.client.model.content;

import java.util.Comparator;

import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

class SortingFilteringContentProvider$NameComparator implements Comparator<IImageHandle> {
	
	private boolean ascending;
	
	public SortingFilteringContentProvider$NameComparator(boolean ascending) {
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
			String name1 = (String)decHandle1.getProperty("name");
			// A missing name counts as the empty string, so unnamed handles sort before every
			// named one in ascending order.
			if (name1 == null) {
				name1  = "";
			}
			
			String name2 = (String)decHandle2.getProperty("name");
			if (name2 == null) {
				name2 = "";
			}
			
			// String.compareTo is case-sensitive and compares UTF-16 code units, so "Zebra" sorts
			// before "apple".
			compare = name1.compareTo(name2);
				
			//fallback to using the hashCode 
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
