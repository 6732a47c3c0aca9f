/*
 * Keeps the image handles that belong to one shoot and updates them from model deltas.
 * onModelChanged sorts each image delta into additions or removals. Removals from this shoot and
 * deletions count only for handles already held. Additions to this shoot are stored in decorated
 * form. The additions are then applied and announced as one batched content delta, and after that
 * the removals are applied and announced the same way.
 */
package org.melleno.client.model.content;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.content.delta.MultiImagesAddedContentDelta;
import org.melleno.client.model.content.delta.MultiImagesRemovedContentDelta;
import org.melleno.client.model.delta.IImageModelDelta;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.delta.ImageAddedToShootModelDelta;
import org.melleno.client.model.delta.ImageDeletedModelDelta;
import org.melleno.client.model.delta.ImageRemovedFromShootModelDelta;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.DbImageHandleDecorator;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

public class ShootContentProvider extends AbstractListBasedContentProvider {

	private long shootId;
	/**
	 * Starts empty. The base class reaches it through getList.
	 */
	private List<IImageHandle> imageHandles = new ArrayList<IImageHandle>();


	public ShootContentProvider(long shootId) {
		super();
		this.shootId = shootId;
	}
	
	
	@Override
	protected List<IImageHandle> getList() {
		// Returns the live list rather than a copy, so base-class add and remove calls change this
		// provider's contents directly.
		return this.imageHandles;
	}

	
	@Override
	public void onModelChanged(IModelDelta delta) {
		
		ModelDeltaProcessor deltaProcessor = new ModelDeltaProcessor();
		// Deltas that are not image deltas are ignored entirely.
		if (deltaProcessor.isImageModelDelta(delta)) {
			
			ArrayList<IImageHandle> imagesAdded = new ArrayList<IImageHandle>();
			ArrayList<IImageHandle> imagesRemoved = new ArrayList<IImageHandle>();
			
			List<IImageModelDelta> imageDeltas = deltaProcessor.getImageModelDeltas(delta);
			for (IImageModelDelta imageDelta : imageDeltas) {
				IImageHandle imageHandle = imageDelta.getImageHandle();
				if (imageDelta instanceof ImageRemovedFromShootModelDelta) {
					ImageRemovedFromShootModelDelta removalDelta = (ImageRemovedFromShootModelDelta)imageDelta;
					if (removalDelta.getShootId()==shootId) {
						// Only handles already in the list are queued, so the removal delta fired
						// below names only images this provider held.
						if (getImageIndex(imageHandle)!=-1) {
							imagesRemoved.add(imageHandle);
						}
					}
				}
				else if (imageDelta instanceof ImageAddedToShootModelDelta) {
					ImageAddedToShootModelDelta addDelta = (ImageAddedToShootModelDelta)imageDelta;
					if (addDelta.getShootId()==shootId) {
						
						// Added images are stored decorated
						IDecoratedImageHandle decoratedImageHandle = DbImageHandleDecorator.getDecoratedImageHandle((DbImageHandle)imageHandle);
						if (decoratedImageHandle!=null) {
							imagesAdded.add(decoratedImageHandle);
						}
					}
				}
				else if (imageDelta instanceof ImageDeletedModelDelta) {
					// Deletion deltas carry no shoot id, so deleting any held image removes it
					// whatever shoot it came from.
					if (getImageIndex(imageHandle)!=-1) {
						imagesRemoved.add(imageHandle);
					}
				}
			}
			
			// Additions go first. For example, a batch that adds A to this shoot and deletes the
			// held image B first adds A and fires [A], then removes B and fires [B].
			if (imagesAdded.size() > 0) {
				addAllImageHandles(imagesAdded);
				
				IImageHandle[] imageHandlesArray = imagesAdded.toArray(new IImageHandle[imagesAdded.size()]);
				MultiImagesAddedContentDelta multiImageAdditionDelta = new MultiImagesAddedContentDelta(imageHandlesArray, this);
				fireContentDelta(multiImageAdditionDelta);
			}
			
			if (imagesRemoved.size() > 0) {
				removeAllImageHandles(imagesRemoved);
				
				IImageHandle[] imageHandlesArray = imagesRemoved.toArray(new IImageHandle[imagesRemoved.size()]);
				MultiImagesRemovedContentDelta multiImageRemovalDelta = new MultiImagesRemovedContentDelta(imageHandlesArray, this);
				fireContentDelta(multiImageRemovalDelta);
			}
		}
	}


	public long getShootId() {
		return this.shootId;
	}

}
