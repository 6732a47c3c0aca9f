/*
 * Supplies image markers that flag images already published to Flickr. getMarkerIds delegates to a
 * check that, inside a model transaction, resolves the handle to an image and asks the published
 * image manager for records under the Flickr core service id.
 */
package org.melleno.client.service.publishing.flickr.ui.imagemarkers;

import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.core.IPublishedImageData;
import org.melleno.client.service.publishing.core.IPublishedImageManager;
import org.melleno.client.service.publishing.core.PublishingCore;
import org.melleno.client.ui.infrastructure.markers.IImageMarkerProvider;

public class FlickrPublishedImageMarkerProvider implements IImageMarkerProvider {
	/**
	 * Both managers are fetched once from their singletons when the provider is constructed.
	 */
	private IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
	private IPublishedImageManager publishedImageManager = PublishingCore.getInstance().getPublishedImageManager();
	
	@Override
	public String[] getMarkerIds(IImageHandle imageHandle) {
		// An empty array, not null, stands for no marker.
		String[] markerIds = new String[0];
		
		boolean published = isPublishedToFlickr(imageHandle);
		if(published) {
			markerIds = new String[] { "org.melleno.client.ui.imagemarker.FlickrPublished" };
		}
		
		return markerIds;
	}
	
	private boolean isPublishedToFlickr(IImageHandle imageHandle) {
		
		// The lookup runs inside a model transaction, and its Boolean result becomes the method's
		// result.
		boolean isPublished = PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<Boolean>() {

			@Override
			public Boolean doInTransaction(IModel model) {
				final IImage image = imageManager.findImage(imageHandle);
				// Null and an empty array both count as not published; a single record is enough
				// to count as published.
				IPublishedImageData[] dataList = publishedImageManager.listPublishedImageData("org.melleno.client.service.publishing.flickr.core", image);
				
				//Any published data for the Flickr service means the image was published to Flickr.
				if(dataList != null && dataList.length > 0) {
					return true;
				}
				
				return false;
			}
		});
	
		return isPublished;
	}
	
}
