/*
 * Runs the Facebook publish job through its test helper against a local Facebook server started
 * for each test, whose URL reaches the publisher through a system property. One test publishes two
 * imported photos into a new album. It then checks, with a separately authenticated publisher
 * service, the album's name and privacy and the rows the library recorded. The other test gives a
 * token the server rejects and expects an INFO status carrying the OAuth exception, with no rows
 * recorded.
 */
package org.melleno.client.service.publishing.facebook.core.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.ResizeSpec;
import org.melleno.client.service.publishing.core.IPublishedImageData;
import org.melleno.client.service.publishing.core.PublishingTestBase;
import org.melleno.client.service.publishing.facebook.core.FacebookCoreConstants;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherAlbumParams;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherObjectPrivacy;
import org.melleno.client.service.publishing.facebook.core.FacebookPublisherService;
import org.melleno.client.service.publishing.facebook.core.site.FacebookSiteManager;
import org.melleno.stubs.publishing.FacebookServer;

import com.restfb.exception.FacebookOAuthException;

/**
 * The Facebook publish job as the wizard schedules it, against the stand-in Facebook.
 */
public class FacebookPublishJobTest extends PublishingTestBase {

	private FacebookServer facebook;

	@Before
	public void startFacebook() throws Exception {
		facebook = new FacebookServer(folder.newFolder("facebook"));
		// The URL is read back with getUrl rather than fixed, so the property carries whatever
		// port the server started on.
		facebook.start(0);
		System.setProperty(FacebookPublisherService.FACEBOOK_URL_PROPERTY, facebook.getUrl());
	}

	@After
	public void stopFacebook() {
		// The property is cleared so that later tests in the same JVM do not reach this server.
		System.clearProperty(FacebookPublisherService.FACEBOOK_URL_PROPERTY);
		facebook.stop();
	}

	@Test
	public void uploadsThePhotosIntoANewAlbumAndRecordsThem() throws Exception {
		IImageHandle[] photos = { importPhoto("a.jpg", 64, 48), importPhoto("b.jpg", 48, 64) };
		// The server issues this token for the user, and both the job and the checking service
		// below use it.
		String token = facebook.authorize("Ann Example");
		FacebookPublishJob job = new FacebookPublishJob(newAlbumSpec(token, photos));

		// The status comes from the helper's run, so the checks below see the job's work as
		// finished.
		assertEquals(IStatus.OK, job.createInnerTestHelper().run(new NullProgressMonitor()).getSeverity());

		FacebookPublisherService svc = new FacebookPublisherService();
		svc.init();
		svc.authenticate(token);
		FacebookPublisherAlbumParams album = svc.findAlbum(job.getLastPublishedToAlbumId());
		assertEquals("Holiday", album.getName());
		assertEquals(FacebookPublisherObjectPrivacy.FriendsOnly, album.getPrivacy());
		for (int i = 0; i < photos.length; i++) {
			IPublishedImageData[] published = publishedImageData(FacebookCoreConstants.PLUGIN_ID, photos[i]);
			assertEquals(1, published.length);
			// Ids are compared by index, so the job's list must follow the order of the photo
			// handles given in the spec.
			assertEquals(job.getLastPublishedFacebookImageIds().get(i), published[0].getPublisherImageId());
			assertEquals(album.getId(), published[0].getPublisherPrimaryImageContainerId());
			assertEquals(svc.getUserId(), published[0].getPublisherUserId());
		}
	}

	@Test
	public void aRejectedTokenEndsTheJobBeforeAnyUpload() throws Exception {
		IImageHandle photo = importPhoto("a.jpg", 64, 48);
		FacebookPublishJob job = new FacebookPublishJob(newAlbumSpec("not-a-token", photo));

		IStatus status = job.createInnerTestHelper().run(new NullProgressMonitor());

		// The job reports the rejected token with INFO severity and keeps the
		// FacebookOAuthException as the status's exception. Zero rows below show that nothing was
		// recorded as published.
		assertEquals(IStatus.INFO, status.getSeverity());
		assertTrue(status.getException() instanceof FacebookOAuthException);
		assertEquals(0, publishedImageData(FacebookCoreConstants.PLUGIN_ID, photo).length);
	}

	/** What FacebookPublisherWizard makes of the albums page: a new album, the fixed 720x720 size. */
	private FacebookPublishJobSpec newAlbumSpec(String accessToken, IImageHandle... photos) {
		FacebookPublishJobSpec spec = new FacebookPublishJobSpec();
		spec.setFacebookSite(new FacebookSiteManager().createSite("Ann Example", "Ann Example", accessToken));
		spec.setImageHandles(photos);
		spec.setAddToNewAlbum(true);
		spec.setNewAlbumName("Holiday");
		spec.setNewAlbumDescription("Two days by the sea");
		spec.setNewAlbumLocation("Brighton");
		spec.setNewAlbumPrivacy(FacebookPublisherObjectPrivacy.FriendsOnly);
		spec.setResizeSpec(new ResizeSpec(720, 720));
		return spec;
	}
}
