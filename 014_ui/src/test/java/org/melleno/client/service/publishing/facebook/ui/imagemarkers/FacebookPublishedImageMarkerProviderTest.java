/*
 * Checks that the Facebook marker provider marks a photo only when the library holds a publishing
 * row under the Facebook publisher plug-in id. Two photos are imported: one recorded as published
 * by Facebook and one under the Flickr plug-in id. The provider is then asked for each photo's
 * marker ids without an open transaction.
 */
package org.melleno.client.service.publishing.facebook.ui.imagemarkers;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.core.IPublishedImageData;
import org.melleno.client.service.publishing.core.PublishingCore;
import org.melleno.client.service.publishing.core.PublishingTestBase;
import org.melleno.client.service.publishing.facebook.core.FacebookCoreConstants;

/**
 * The Facebook marker on the thumbnails: the marker service asks the provider outside any transaction, as the
 * thumbnail widgets do.
 */
public class FacebookPublishedImageMarkerProviderTest extends PublishingTestBase {

	@Test
	public void marksOnlyThePhotosPublishedToFacebook() throws Exception {
		IImageHandle onFacebook = importPhoto("a.jpg", 64, 48);
		IImageHandle onFlickr = importPhoto("b.jpg", 48, 64);
		published(FacebookCoreConstants.PLUGIN_ID, onFacebook);
		// A row under another publisher's id must give no marker. This shows the provider filters
		// by plug-in id and does not react to just any publishing row.
		published("org.melleno.client.service.publishing.flickr.core", onFlickr);

		FacebookPublishedImageMarkerProvider provider = new FacebookPublishedImageMarkerProvider();

		assertArrayEquals(new String[] { "org.melleno.client.ui.imagemarker.FacebookPublished" }, provider.getMarkerIds(onFacebook));
		// An unmarked photo is expected to get an empty array, not null.
		assertArrayEquals(new String[0], provider.getMarkerIds(onFlickr));
	}

	/** The row a publish job records for an uploaded photo. */
	private void published(final String publisherPluginId, final IImageHandle handle) {
		tx(new ITransactionalWorkTyped<IPublishedImageData>() {
			public IPublishedImageData doInTransaction(IModel model) {
				return PublishingCore.getInstance().getPublishedImageManager().createPublishedImageData(publisherPluginId,
						model.getImageManager().findImage(handle));
			}
		});
	}
}
