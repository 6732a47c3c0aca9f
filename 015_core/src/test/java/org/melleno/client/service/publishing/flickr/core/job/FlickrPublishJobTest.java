/*
 * Runs the Flickr publish job against a local Flickr server started for each test, whose URL
 * reaches the publisher through a system property. Sign-in follows the frob flow. A fresh service
 * builds an auth URL, the frob is cut out of it and authorized on the server for a user, and the
 * same service then trades it for a token. One test publishes two photos into a new set with two
 * tags and checks the set, each photo's tags through the Flickr API client, and the library's
 * recorded rows. The other expires the token and expects the job to be put back to sleep with
 * nothing recorded.
 */
package org.melleno.client.service.publishing.flickr.core.job;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.ResizeSpec;
import org.melleno.client.service.publishing.core.IPublishedImageData;
import org.melleno.client.service.publishing.core.PublishingTestBase;
import org.melleno.client.service.publishing.flickr.core.FlickrPublisherService;
import org.melleno.client.service.publishing.flickr.core.FlickrPublisherSetParams;
import org.melleno.client.service.publishing.flickr.core.site.FlickrSite;
import org.melleno.stubs.publishing.FlickrServer;

import com.aetrion.flickr.Flickr;
import com.aetrion.flickr.REST;
import com.aetrion.flickr.tags.Tag;

/**
 * The Flickr publish job as the wizard schedules it, against the stand-in Flickr.
 */
public class FlickrPublishJobTest extends PublishingTestBase {

	/**
	 * This is the Flickr publisher plug-in id, under which publishedImageData looks up the rows
	 * the job records.
	 */
	private static final String PLUGIN_ID = "org.melleno.client.service.publishing.flickr.core";

	private FlickrServer flickr;

	@Before
	public void startFlickr() throws Exception {
		// The server gets the same key and secret that the API client below is built with, so the
		// two agree on them.
		flickr = new FlickrServer(folder.newFolder("flickr"), "YOUR_FLICKR_API_KEY", "YOUR_FLICKR_SHARED_SECRET");
		flickr.start(0);
		System.setProperty(FlickrPublisherService.FLICKR_URL_PROPERTY, flickr.getUrl());
	}

	@After
	public void stopFlickr() {
		System.clearProperty(FlickrPublisherService.FLICKR_URL_PROPERTY);
		flickr.stop();
	}

	@Test
	public void uploadsThePhotosIntoANewSetWithTheTags() throws Exception {
		IImageHandle[] photos = { importPhoto("a.jpg", 64, 48), importPhoto("b.jpg", 48, 64) };
		String token = signIn("ann");
		FlickrPublishJob job = new FlickrPublishJob(newSetSpec(token, photos));

		assertEquals(IStatus.OK, job.createInnerTestHelper().run(new NullProgressMonitor()).getSeverity());

		FlickrPublisherService svc = new FlickrPublisherService();
		svc.init();
		svc.authenticate(token);
		FlickrPublisherSetParams[] sets = svc.listSets();
		assertEquals(1, sets.length);
		assertEquals("Holiday", sets[0].getName());
		URL url = new URL(flickr.getUrl());
		// REST is built from the server's host and port so that the API client talks to the local
		// server.
		Flickr api = new Flickr("YOUR_FLICKR_API_KEY", "YOUR_FLICKR_SHARED_SECRET", new REST(url.getHost(), url.getPort()));
		for (int i = 0; i < photos.length; i++) {
			String photoId = job.getLastPublishedFlickrImageIds().get(i);
			List<String> tags = new ArrayList<String>();
			for (Object tag : api.getPhotosInterface().getInfo(photoId, null).getTags()) {
				tags.add(((Tag) tag).getRaw());
			}
			// Raw tags are compared, so "summer holiday" must come back with its space and in the
			// order the spec gave.
			assertEquals("[sea, summer holiday]", tags.toString());
			IPublishedImageData[] published = publishedImageData(PLUGIN_ID, photos[i]);
			assertEquals(1, published.length);
			assertEquals(photoId, published[0].getPublisherImageId());
			assertEquals(svc.getUserId(), published[0].getPublisherUserId());
		}
	}

	@Test
	public void anExpiredTokenMakesTheJobAuthenticateAgainLater() throws Exception {
		IImageHandle photo = importPhoto("a.jpg", 64, 48);
		String token = signIn("ann");
		flickr.expire(token);
		FlickrPublishJob job = new FlickrPublishJob(newSetSpec(token, photo));

		IStatus status = job.createInnerTestHelper().run(new NullProgressMonitor());

		assertEquals(IStatus.INFO, status.getSeverity());
		// SLEEPING shows that the job rescheduled itself after the INFO result. cancel removes it
		// so that it cannot run again after this test.
		assertEquals("scheduled to run again", Job.SLEEPING, job.getState());
		job.cancel();
		assertEquals(0, publishedImageData(PLUGIN_ID, photo).length);
	}

	/** What FlickrAccountService does: the user authorizes the service's frob on the auth page, the service trades it for a token. */
	private String signIn(String username) {
		FlickrPublisherService svc = new FlickrPublisherService();
		svc.init();
		// The regex keeps only the frob parameter's value: for
		// "...?api_key=k&frob=123&perms=write" it yields "123".
		flickr.authorize(svc.getAuthURL().replaceFirst(".*[?&]frob=([^&]*).*", "$1"), username);
		// The token is requested from the same service that issued the frob, and only after the
		// server has authorized it.
		return svc.getAuthToken();
	}

	/** What FlickrPublisherWizard makes of its pages: public, two tags, a new set, 640x480. */
	private FlickrPublishJobSpec newSetSpec(String token, IImageHandle... photos) {
		FlickrSite site = new FlickrSite();
		site.setSiteName("ann");
		site.setUsername("ann");
		site.setToken(token);
		FlickrPublishJobSpec spec = new FlickrPublishJobSpec();
		spec.setFlickrSite(site);
		spec.setImageHandles(photos);
		spec.setPublicSharing(true);
		spec.setTags(new String[] { "sea", "summer holiday" });
		spec.setAddToNewSet(true);
		spec.setNewSetName("Holiday");
		spec.setNewSetDescription("Two days by the sea");
		spec.setResizeSpec(new ResizeSpec(640, 480));
		return spec;
	}
}
