/*
 * Process-wide entry point for the publishing core that keeps published-image records in step with
 * the model. On construction it registers a change listener on the PGCore model; each change delta
 * is handled in a new model transaction, where every deleted image backed by a database handle has
 * its published-image records removed. The manager is fetched from the Spring context by bean name
 * on each call rather than held in a field.
 */
package org.melleno.client.service.publishing.core;

import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.delta.IImageModelDelta;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

public class PublishingCore {
	public static final String PLUGIN_ID = "org.melleno.client.service.publishing.core";
	
	/**
	 * Holder class: the instance is built, and its listener registered, when getInstance or
	 * resetInstance first touches this class.
	 */
	private static class PublishingCoreSingleton {
		public static PublishingCore instance = new PublishingCore();
	}
	
	private IModelChangeListener modelChangeListener;
	private ModelDeltaProcessor deltaProcessor = new ModelDeltaProcessor();
	
	private PublishingCore() {
		hookModelListener();
	}
	
	/**
	 * Replaces the instance that later getInstance calls return.
	 */
	public static void resetInstance(PublishingCore instance) {
		PublishingCoreSingleton.instance = instance;
	}
	
	public static PublishingCore getInstance() {
		return PublishingCoreSingleton.instance;
	}
	
	public IPublishedImageManager getPublishedImageManager() {
		IPublishedImageManager ret = (IPublishedImageManager)PGCore.getInstance().getApplicationContext().getBean("publishedImageManager"); 
		return ret;
	}
	
	private void hookModelListener() {
		modelChangeListener = new IModelChangeListener() {
			@Override
			public void onModelChanged(IModelDelta delta) {
				PublishingCore.this.onModelChanged(delta);
			}
		};
		PGCore.getInstance().getModel().addChangeListener(modelChangeListener);
	}
	
	private void onModelChanged(final IModelDelta delta) {
		// A new transaction is needed because the manager's methods require an existing one; the
		// lookups and deletes for one delta then commit together.
		PGCore.getInstance().getModel().doInNewTransaction(new ITransactionalWorkTyped<Object>() {
			@Override
			public Object doInTransaction(IModel model) {
				if (deltaProcessor.isImageModelDelta(delta)) {
					IPublishedImageManager publishedImageManager = getPublishedImageManager();
					for(IImageModelDelta imageDelta : deltaProcessor.getImageModelDeltas(delta)) {
						if (deltaProcessor.isImageDeletedModelDelta(imageDelta)) {
							IImageHandle imageHandle = imageDelta.getImageHandle();
							// Only database-backed handles carry the image ID that published
							// records refer to; other handle types are skipped.
							if (imageHandle instanceof DbImageHandle) {
								long imageId = ((DbImageHandle) imageHandle).getImageId();
								// find what we published that says it is based on the image used to make this imageHandle
								IPublishedImageData[] publishedImageDatas = publishedImageManager.listPublishedImageData(imageId);
								// Delete records of things that used image of imageHandle in the same transaction
								for(IPublishedImageData publishedImageData : publishedImageDatas) {
									publishedImageManager.deletePublishedImageData(publishedImageData);
								}
							}
						}
					}
				}
				return null;
			}
		});
	}
}
