/*
 * Keeps the owning provider's filtered and sorted lists in step with the additions and removals
 * its source reports, and re-fires only the part of each change that concerns the owner's current
 * view. On additions, the new handles are filtered, sorted, merged into the existing sorted list
 * and announced. On removals, the owner's lists drop the handles and only those it had previously
 * announced are reported. Both branches refresh the owner's lastNotifiedHandles, so that later
 * filter changes diff against what listeners last saw.
 */
package org.melleno.client.model.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.melleno.client.model.content.delta.IGalleryContentDelta;
import org.melleno.client.model.content.delta.MultiImagesAddedContentDelta;
import org.melleno.client.model.content.delta.MultiImagesRemovedContentDelta;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

class SortingFilteringContentProvider$FullContentProviderListener implements IGalleryContentChangeListener {
	
	private SortingFilteringContentProvider owner;
	
	SortingFilteringContentProvider$FullContentProviderListener(
			SortingFilteringContentProvider owner) {
		this.owner = owner;
	}

	@Override
	public void onContentChanged(IGalleryContentDelta delta) {
			
		if (delta instanceof MultiImagesAddedContentDelta) {
			MultiImagesAddedContentDelta addedDelta = 
					(MultiImagesAddedContentDelta)delta;
			
			IImageHandle[] newHandles = addedDelta.getImageHandles();
			List<IImageHandle> newFilteredHandles = new ArrayList<IImageHandle>();
			for (int i=0; i<newHandles.length; i++) {
				IImageHandle h = newHandles[i];
				if (owner.ratingFilter.matches(h)) {
					newFilteredHandles.add(h);
				}
			}
			// Nothing passed the filter, so the owner's lists stay unchanged and no event is
			// fired.
			if (newFilteredHandles.isEmpty()) {
				return;
			}
			
			owner.filteredHandles.addAll(newFilteredHandles);

			// Sorting only the new batch lets mergeSorted combine it in one linear pass instead of
			// re-sorting the whole list; the batch is also fired in this sorted order.
			Collections.sort(newFilteredHandles, owner.comparator);
			
			owner.sortedHandles = mergeSorted(
					owner.sortedHandles, 
					owner.comparator, 
					newFilteredHandles);

			// Snapshot of what listeners now see; filter() and later removals diff against it.
			owner.lastNotifiedHandles = new ArrayList<IImageHandle>(owner.sortedHandles);
			
			MultiImagesAddedContentDelta notificationDelta = 
					new MultiImagesAddedContentDelta(
							(IImageHandle[])newFilteredHandles.toArray(new IImageHandle[newFilteredHandles.size()]),
							owner);
			
			owner.fireContentDelta(notificationDelta);
		} else if (delta instanceof MultiImagesRemovedContentDelta) {
			MultiImagesRemovedContentDelta removedDelta = (MultiImagesRemovedContentDelta)delta;
			
			IImageHandle[] handles = removedDelta.getImageHandles();
			List<IImageHandle> deletedHandles = Arrays.asList(handles);
			if (handles.length == 0) {
				return;
			}
			owner.filteredHandles.removeAll(deletedHandles);
			owner.sortedHandles.removeAll(deletedHandles);
			
			// Only handles previously announced count as deleted: if the source removes x and y
			// but y never passed the filter, only x is reported.
			Set<IImageHandle> deleted = new HashSet<IImageHandle>(owner.lastNotifiedHandles);
			deleted.removeAll(new HashSet<IImageHandle>(owner.sortedHandles));
			
			owner.lastNotifiedHandles = new ArrayList<IImageHandle>(owner.sortedHandles);
			
			if (deleted.size()>0) {
				IImageHandle[] deletedHandleArray = 
						 (IImageHandle[])deleted.toArray(new IImageHandle[deleted.size()]);
				
				MultiImagesRemovedContentDelta notificationDelta = 
						new MultiImagesRemovedContentDelta(deletedHandleArray, owner);
						
				owner.fireContentDelta(notificationDelta);
			}			
		}
	}
	
	/**
	 * Two-way merge of two lists already sorted by the same comparator; on a tie (compare >= 0)
	 * the new handle goes first. For example, orig [A, C] and new [B, D], where A < B < C and C
	 * ties with D, gives [A, B, D, C].
	 */
	private static List<IImageHandle> mergeSorted(List<IImageHandle> origSortedHandles, Comparator<IImageHandle> comparator, List<IImageHandle> newSortedHandles) {
		IImageHandle[] origHandleArray = origSortedHandles.toArray(new IImageHandle[origSortedHandles.size()]);
		IImageHandle[] newHandleArray = newSortedHandles.toArray(new IImageHandle[newSortedHandles.size()]);
		
		List<IImageHandle> mergedHandles = 
				new ArrayList<IImageHandle>(origSortedHandles.size() + newSortedHandles.size());

		int origIndex = 0;
		int newIndex = 0;
		while (origIndex<origHandleArray.length && newIndex<newHandleArray.length) {
			int compare = comparator.compare(
					origHandleArray[origIndex], 
					newHandleArray[newIndex]);
			 
			if (compare>=0) {
				mergedHandles.add(newHandleArray[newIndex++]);
			} else {
				mergedHandles.add(origHandleArray[origIndex++]);
			}
		}
		
		// At most one of these tail loops copies anything, since the main loop stops as soon as
		// either input runs out.
		while (origIndex<origHandleArray.length) {
			mergedHandles.add(origHandleArray[origIndex++]);
		}

		while (newIndex<newHandleArray.length) {
			mergedHandles.add(newHandleArray[newIndex++]);
		}
		
		return mergedHandles;
	}

	private static void printHandles(String prefix, List<IImageHandle> handles) {
		System.out.print(prefix);
		
		IImageHandle[] handleArray = handles.toArray(new IImageHandle[handles.size()]);
		for (int i=0; i<handleArray.length; i++) {
			IDecoratedImageHandle handle = (IDecoratedImageHandle)handleArray[i];
			System.out.print("[" + i + "]=" + handle.getProperty("name") + " ");
		}
		System.out.println();
	}
}
