package org.melleno.client.service.publishing.facebook.ui.imagemarkers;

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

public class FacebookPublishedImageMarkerProvider implements IImageMarkerProvider {
	private IImageManager imageManager;
	private IPublishedImageManager publishedImageManager;

	public FacebookPublishedImageMarkerProvider() {
		imageManager = PGCore.getInstance().getModel().getImageManager();
		publishedImageManager = PublishingCore.getInstance().getPublishedImageManager();
	}
	
	/**
	 * {@inheritDoc}
	 *
	 * @see org.melleno.client.ui.infrastructure.markers.IImageMarkerProvider#getMarkerIds(org.melleno.client.model.image.handle.IImageHandle)
	 */
	@Override
	public String[] getMarkerIds(IImageHandle imageHandle) {
		String[] markerIds = new String[0];

		boolean published = this.isPublishedToFacebook(imageHandle);
		if (published) {
			markerIds = new String[]{"org.melleno.client.ui.imagemarker.FacebookPublished"};
		}

		return markerIds;
	}

	/**
	 * Determines if an image is known to have been published to Facebook.
	 * 
	 * @param imageHandle
	 *            the image handle modeling the image to test.
	 * @return <code>true</code> if the image is known to have been published to Facebook, <code>false</code> if the image is not known to have been published
	 *         to Facebook.
	 */
	private boolean isPublishedToFacebook(IImageHandle imageHandle) {

		// look for any published image data on this image
		boolean isPublished = PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<Boolean>() {
			@Override
			public Boolean doInTransaction(IModel model) {
				final IImage image = FacebookPublishedImageMarkerProvider.this.imageManager.findImage(imageHandle);
				IPublishedImageData[] dataList = FacebookPublishedImageMarkerProvider.this.publishedImageManager
					.listPublishedImageData("org.melleno.client.service.publishing.facebook.core", image);
				if (dataList != null && dataList.length > 0) {
					return true;
				}
				return false;
			}
		});
		return isPublished;
	}
}
