/*
 * Keeps an insertion-ordered list of image handles with no duplicates and announces each new
 * handle with an image-added delta. The base class serves the list through getList and supplies
 * the lock and the lifecycle checks.
 */
package org.melleno.client.model.imp0rt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.melleno.client.model.content.AbstractListBasedContentProvider;
import org.melleno.client.model.content.delta.ImageAddedContentDelta;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.image.handle.IImageHandle;

public class ImportItemContentProvider extends AbstractListBasedContentProvider {
	/**
	 * Mirrors handleList so that duplicate checks are cheap; both collections are changed together
	 * inside the lock, which keeps them in step.
	 */
	private Set<IImageHandle> handleSet;
	private List<IImageHandle> handleList;
	
	public ImportItemContentProvider() {
		super();
		this.handleSet = new HashSet<IImageHandle>();
		this.handleList = new ArrayList<IImageHandle>();
	}
	
	public void add(IImageHandle handle) {
		synchronized (this.lock) {
			checkInitializedAndNotDisposed();
			
			// ensure the handle is only added to the content provider once
			if (this.handleSet.contains(handle)) {
				return;
			}
			
			this.handleList.add(handle);
			this.handleSet.add(handle);
		}
		
		// The delta is fired after the lock is released, so listeners never run while holding it;
		// a duplicate returns early and fires nothing.
		fireContentDelta(new ImageAddedContentDelta(handle, this));
	}

	/**
	 * Model changes are ignored, so the contents change only through add.
	 */
	@Override
	public void onModelChanged(IModelDelta delta) {
	}

	@Override
	protected List<IImageHandle> getList() {
		return this.handleList;
	}
}
