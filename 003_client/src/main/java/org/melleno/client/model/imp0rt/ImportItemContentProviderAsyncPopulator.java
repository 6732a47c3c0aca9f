/*
 * Walks a tree of nestable items on a background job and feeds each file that passes the filter
 * into an ImportItemContentProvider. runImpl reports the start, runs populate from the root and
 * then marks completion. For each folder, populate first adds its non-folder children as handles
 * and only afterwards descends into child folders, if recursion is on. A stop request is checked
 * before each child is handled.
 */
package org.melleno.client.model.imp0rt;

import org.melleno.client.model.content.AbstractContentProviderAsyncPopulator;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.netstableitem.INestableItem;
import org.melleno.client.model.netstableitem.INestableItemFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportItemContentProviderAsyncPopulator extends AbstractContentProviderAsyncPopulator {
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * The root is depth 0, so folders down to depth 1000 are read; deeper folders are skipped
	 * without any log entry.
	 */
	private static final int MAX_DEPTH = 1000;
	
	private ImportItemContentProvider contentProvider;
	private INestableItem rootItem;
	private boolean recursive;
	private NestableItemPopulatorHelper helper;

	public ImportItemContentProviderAsyncPopulator(
			ImportItemContentProvider contentProvider,
			INestableItem rootItem,
			boolean recursive) {
		super();
		this.helper = new NestableItemPopulatorHelper();
		this.contentProvider = contentProvider;
		this.rootItem = rootItem;
		this.recursive = recursive;
	}

	public void runImpl() {
		fireOnStarted();

		INestableItemFilter filter = helper.createFilter();
		
		// Completion is marked and announced whether populate finished or returned early on a stop
		// request.
		populate(filter, this.rootItem, this.recursive, 0);
		
		this.complete = true;
		fireOnCompleted();
	}
	
	private void populate(INestableItemFilter filter, INestableItem item, boolean recurse, int depth) {
		// A null or non-folder root yields an empty provider.
		if (item == null) {
			return;
		}
		else if (!item.isFolder()) {
			return;
		}
		
		if (depth > MAX_DEPTH) {
			return;
		}

		INestableItem[] children = filter.filter(item.getSubItems());
		
		for (INestableItem child : children) {
			if (isStopRequested()) {
				return;
			}

			if (!child.isFolder()) {
				try {
					IImageHandle handle = this.helper.createImageHandle(child);
					this.contentProvider.add(handle);
				}
				catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}

		if (recurse) {
			for (INestableItem child : children) {
				if (isStopRequested()) {
					return;
				}
				else if (child.isFolder()) {
					populate(filter, child, recurse, depth + 1);
				}
			}
		}
	}
}
