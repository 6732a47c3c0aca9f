/*
 * Holds a fixed set of image handles given at construction and does not react to model changes.
 */
package org.melleno.client.model.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.melleno.client.common.PGAssert;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.image.handle.IImageHandle;

public class SnapshotContentProvider extends AbstractListBasedContentProvider {

	private List<IImageHandle> imageHandles = new ArrayList<IImageHandle>();


	public SnapshotContentProvider(IImageHandle[] imageHandles) {
		super();
		PGAssert.assertNotNullParameter("imageHandles", imageHandles);
		this.imageHandles = new ArrayList<IImageHandle>(imageHandles.length);
		imageHandles = imageHandles.clone();
		// The elements are copied into a new list, so later writes to the caller's array do not
		// reach this provider.
		this.imageHandles.addAll( Arrays.asList(imageHandles) );
	}
	
	
	@Override
	protected List<IImageHandle> getList() {
		return this.imageHandles;
	}

	
	/**
	 * Leaving this empty keeps the contents exactly as constructed, and no content deltas are
	 * fired from here.
	 */
	@Override
	public void onModelChanged(IModelDelta delta) {
		// We're a snapshot - so we can pretty much ignore model changes.
	}

}
