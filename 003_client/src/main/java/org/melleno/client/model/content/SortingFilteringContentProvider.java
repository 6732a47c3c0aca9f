/*
 * Presents a list-based source provider's image handles as a rating-filtered, sorted list exposed
 * through getList. The constructor takes over the source's list and lock, builds the filtered and
 * sorted views, and registers a listener that keeps them current as the source adds or removes
 * handles. sort() and filter() rebuild the views on demand and fire order-changed, added or
 * removed events, diffed against lastNotifiedHandles, the list listeners last saw. Model changes
 * only update handle properties such as rating and edit date. dispose() detaches the listener from
 * the source.
 */
package org.melleno.client.model.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.melleno.client.common.PGAssert;
import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.content.delta.ImageOrderChangedContentDelta;
import org.melleno.client.model.content.delta.MultiImagesAddedContentDelta;
import org.melleno.client.model.content.delta.MultiImagesRemovedContentDelta;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.delta.ImageEditedModelDelta;
import org.melleno.client.model.delta.ImageRatedModelDelta;
import org.melleno.client.model.delta.ImageRevertedModelDelta;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A content provider that decorates another IGalleryContentProvider with 
 * filtering and sorting capabilities. It listens for changes on the source
 * provider and can fire its changes based on sort or filter changes. This will result
 * in a subset of the events fired from the source provider. 
 */
public class SortingFilteringContentProvider extends AbstractListBasedContentProvider {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Sort keys accepted by createComparator; any other value yields a null comparator.
	 */
	public static final int SORT_BY_RATING = 1;
	public static final int SORT_BY_NAME = 3;
	public static final int SORT_BY_DATE_CREATED = 2;
	public static final int SORT_BY_DATE_LAST_EDITED = 4;
	
	private IGalleryContentProvider contentProvider;
	
	/**
	 * Taken from the source's getList; filter() re-filters from it, and model changes look handles
	 * up in it.
	 */
	private List<IImageHandle> allHandles;
	/**
	 * Handles of allHandles that pass ratingFilter, kept in source order with later additions
	 * appended. sortedHandles holds the same handles ordered by comparator and is what getList
	 * returns.
	 */
	List<IImageHandle> filteredHandles;
	List<IImageHandle> sortedHandles;
	
	/**
	 * The current filter and comparator are package-visible, like the lists, because the change
	 * listener reads and updates them directly.
	 */
	SortingFilteringContentProvider$Filter<IImageHandle> ratingFilter;
	Comparator<IImageHandle> comparator;

	private IGalleryContentChangeListener contentListener;

	/**
	 * Copy of sortedHandles as of the last event fired; filter() and removal handling diff against
	 * it so that only real changes are reported.
	 */
	List<IImageHandle> lastNotifiedHandles;
	
	public SortingFilteringContentProvider(
			IGalleryContentProvider contentProvider, int sortType, 
			boolean sortAscending, int filterRatingType, ImageRatingFilterType filterType) {
		
		// The source must be list based, because its list and lock are taken over below.
		PGAssert.assertTrue(
				"contentProvider must be List based", 
				contentProvider instanceof AbstractListBasedContentProvider);
		
		this.contentProvider = contentProvider;
		this.allHandles = ((AbstractListBasedContentProvider)contentProvider).getList();
		// Sharing the source's lock lets construction, sort() and filter() serialise with any
		// source code that holds the same lock.
		this.lock = ((AbstractListBasedContentProvider)contentProvider).lock;
		
		synchronized (this.lock) {
			this.ratingFilter = SortingFilteringContentProvider$RatingFilterFactory.createFilter(
					filterRatingType, filterType);
			
			// Order matters: the filter runs first and then the filtered copy is sorted, since
			// sortedHandles is derived from filteredHandles.
			this.filteredHandles = filterHandles(allHandles, ratingFilter);
			this.comparator = createComparator(sortType, sortAscending);
			this.sortedHandles = sortedCopy(filteredHandles, comparator);

			this.contentListener = new SortingFilteringContentProvider$FullContentProviderListener(this);
			// The listener is registered only after the filter, comparator and lists it reads have
			// been assigned.
			contentProvider.addContentChangeListener(contentListener);
			
			// Baseline for later diffs: everything initially visible counts as notified, without
			// firing an event.
			this.lastNotifiedHandles = new ArrayList<IImageHandle>(this.sortedHandles);
		}
	}
	
	private static List<IImageHandle> sortedCopy(
			List<IImageHandle> toSort, Comparator<IImageHandle> comparator) {
		
		List<IImageHandle> sorted = new ArrayList<IImageHandle>(toSort);
		Collections.sort(sorted, comparator);
		return sorted;
	}

	private static List<IImageHandle> filterHandles(
			List<IImageHandle> allHandles,
			SortingFilteringContentProvider$Filter<IImageHandle> ratingFilter) {
		
		List<IImageHandle> filtered = new ArrayList<IImageHandle>();
		for (IImageHandle h : allHandles) {
			if (ratingFilter.matches(h)) {
				filtered.add(h);
			}
		}
		return filtered;
	}

	@Override
	protected List<IImageHandle> getList() {
		return sortedHandles;
	}

	public void sort(int sortBy, boolean ascending) {
		synchronized (lock) {
			checkInitializedAndNotDisposed();

			this.comparator = createComparator(sortBy, ascending);
			// Only the order changes, so a single order-changed event is fired; the filter,
			// filteredHandles and lastNotifiedHandles are left untouched.
			this.sortedHandles = sortedCopy(filteredHandles, comparator);
			
			fireContentDelta(new ImageOrderChangedContentDelta(this));
		}
	}

	public void filter(int minRating, ImageRatingFilterType filterType) {
		synchronized (lock) {
			checkInitializedAndNotDisposed();

			this.ratingFilter = 
					SortingFilteringContentProvider$RatingFilterFactory.createFilter(minRating, filterType);
			// Re-filters from the full source list, so handles excluded by the previous filter can
			// return; the existing comparator keeps the sort order.
			this.filteredHandles = filterHandles(allHandles, this.ratingFilter);
			this.sortedHandles = sortedCopy(filteredHandles, comparator);

			// Set differences against the last notified list: last {a, b, c} and new {b, c, d}
			// give added {d} and deleted {a}. Equal sets fire nothing.
			Set<IImageHandle> added = new HashSet<IImageHandle>(sortedHandles);
			added.removeAll(new HashSet<IImageHandle>(lastNotifiedHandles));
			
			Set<IImageHandle> deleted = new HashSet<IImageHandle>(lastNotifiedHandles);
			deleted.removeAll(new HashSet<IImageHandle>(sortedHandles));
			
			this.lastNotifiedHandles = new ArrayList<IImageHandle>(sortedHandles);
			
			// Additions are fired before removals, and the handles inside each event come out in
			// hash-set order, not sorted order.
			if (added.size()>0) {
				IImageHandle[] addedHandles = 
						 (IImageHandle[])added.toArray(new IImageHandle[added.size()]);
				fireContentDelta(new MultiImagesAddedContentDelta(addedHandles, this));
			}
			
			if (deleted.size()>0) {
				IImageHandle[] deletedHandles = 
						 (IImageHandle[])deleted.toArray(new IImageHandle[deleted.size()]);
				fireContentDelta(new MultiImagesRemovedContentDelta(deletedHandles, this));
			}			
		}
	}

	@Override
	public void onModelChanged(IModelDelta delta) {
		// Updates only the properties of handles found in allHandles. filteredHandles and
		// sortedHandles are not rebuilt and no content event is fired here, so a new rating or
		// edit date changes membership or order only on the next filter() or sort().
		ModelDeltaProcessor deltaProcessor = new ModelDeltaProcessor();
		if (deltaProcessor.isImageRatedModelDelta(delta)) {
			for (ImageRatedModelDelta d : deltaProcessor.getImageRatedModelDeltas(delta)) {
				ImageRatedModelDelta imageRatedDelta = (ImageRatedModelDelta)d;
				IImageHandle ratedImageHandle = imageRatedDelta.getImageHandle();
				
				// lastIndexOf finds the stored handle equal to the delta's handle, so the property
				// is set on the instance this provider holds; handles not in the list are ignored.
				int index = allHandles.lastIndexOf(ratedImageHandle);
				if (index>=0) {
					IImageHandle handle = allHandles.get(index);
					PGAssert.assertTrue(
							"Expected decorated image handle", 
							handle instanceof IDecoratedImageHandle);
					((IDecoratedImageHandle)handle).setProperty(
							"rating", imageRatedDelta.getNewRating().getId());
				}
			}
			return;
		} else if (deltaProcessor.isImageEditedModelDelta(delta)) {
			for (ImageEditedModelDelta d : deltaProcessor.getImageEditedModelDeltas(delta)) {
				ImageEditedModelDelta imageEditedDelta = (ImageEditedModelDelta)d;
				IImageHandle editedImageHandle = imageEditedDelta.getImageHandle();
				
				int index = allHandles.lastIndexOf(editedImageHandle);
				if (index>=0) {
					IImageHandle handle = allHandles.get(index);
					PGAssert.assertTrue(
							"Expected decorated image handle", 
							handle instanceof IDecoratedImageHandle);
					IDecoratedImageHandle decoratedHandle = (IDecoratedImageHandle)handle;
					
					Date dateLastEdited = imageEditedDelta.getDateLastEdited();
					boolean hasEdits = imageEditedDelta.hasEdits();
					
					decoratedHandle.setProperty("datelastedited", dateLastEdited);
					decoratedHandle.setProperty("edited", hasEdits);					
				}
			}
			return;
		} else if (deltaProcessor.isImageRevertedModelDelta(delta)) {
			for (ImageRevertedModelDelta d : 
				deltaProcessor.getImageRevertedModelDeltas(delta)) {
				
				ImageRevertedModelDelta imageRevertedDelta = d;
				IImageHandle revertedImageHandle = imageRevertedDelta.getImageHandle();
				
				int index = allHandles.lastIndexOf(revertedImageHandle);
				if (index>=0) {
					IImageHandle handle = allHandles.get(index);
					PGAssert.assertTrue(
							"Expected decorated image handle", 
							handle instanceof IDecoratedImageHandle);
					IDecoratedImageHandle decoratedHandle = (IDecoratedImageHandle)handle;
					
					decoratedHandle.setProperty(
							"datelastedited", 
							imageRevertedDelta.getDateLastEdited());
					// A revert clears the edited flag and takes the delta's last-edited date.
					decoratedHandle.setProperty("edited", false);
				}
			}
			return;
		} 
	}

	@Override
	public void dispose() {
		super.dispose();
		// Detaching the listener stops source changes from updating this provider's lists after
		// disposal.
		contentProvider.removeContentChangeListener(contentListener);
	}

	/**
	 * @param sortBy the sort field (one of SORT_BY_NAME, SORT_BY_RATING,
	 *   SORT_BY_DATE_CREATED or SORT_BY_DATE_LAST_EDITED)
	 * 
	 * @param ascending true for ascending sort order, false for descending
	 */
	private static Comparator<IImageHandle> createComparator(int sortBy, boolean ascending) {
		Comparator<IImageHandle> comparator = null;
		if (sortBy==SORT_BY_RATING) {
			comparator = new SortingFilteringContentProvider$RatingComparator(ascending);
		} else if (sortBy==SORT_BY_NAME) {
			comparator = new SortingFilteringContentProvider$NameComparator(ascending);
		} else if (sortBy==SORT_BY_DATE_CREATED) {
			comparator = new SortingFilteringContentProvider$DateCreatedComparator(ascending);
		} else if (sortBy==SORT_BY_DATE_LAST_EDITED) {
			comparator = new SortingFilteringContentProvider$DateLastEditedComparator(ascending);
		}
		// Null when sortBy is not one of the four SORT_BY constants.
		return comparator;
	}
}
