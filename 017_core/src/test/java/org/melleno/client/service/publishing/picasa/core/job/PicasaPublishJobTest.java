/*
 * Runs PicasaPublishJob on a spec shaped like the publishing wizard's output, then reads the
 * result back from the account's service and from the local published-image records. The cases are
 * a new album with its title, access and tags, an upload into an album created beforehand with the
 * spec's access set to null, and a wrong password. With the wrong password the job ends with INFO
 * severity and a NotAuthenticatedException, and no record is written.
 */
package org.melleno.client.service.publishing.picasa.core.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.melleno.client.common.NotAuthenticatedException;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.ResizeSpec;
import org.melleno.client.service.publishing.core.IPublishedImageData;
import org.melleno.client.service.publishing.picasa.core.PicasaCoreConstants;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherAlbumAccess;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherAlbumParams;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherService;
import org.melleno.client.service.publishing.picasa.core.PicasaTestBase;

/**
 * The Picasa publish job as the wizard schedules it, against the stand-in Picasa Web and ClientLogin.
 */
public class PicasaPublishJobTest extends PicasaTestBase {

	@Test
	public void uploadsThePhotosIntoANewAlbum() throws Exception {
		IImageHandle[] photos = { importPhoto("a.jpg", 64, 48), importPhoto("b.jpg", 48, 64) };
		PicasaPublishJob job = new PicasaPublishJob(newAlbumSpec("secret", photos));

		assertEquals(IStatus.OK, job.createInnerTestHelper().run(new NullProgressMonitor()).getSeverity());

		PicasaPublisherService svc = annsService();
		PicasaPublisherAlbumParams[] albums = svc.listAlbums();
		// Only one album exists afterwards, so the job created exactly one, and the id it reports
		// must match it.
		assertEquals(1, albums.length);
		PicasaPublisherAlbumParams album = albums[0];
		assertEquals(job.getLastPublishedToAlbumId(), album.getId());
		assertEquals("Holiday", album.getTitle());
		assertEquals(PicasaPublisherAlbumAccess.AnyoneWithTheLink, album.getAccess());
		for (int i = 0; i < photos.length; i++) {
			// The test assumes the job's uploaded ids follow the order of the handles in the spec,
			// so photo i matches id i.
			String photoId = job.getLastPublishedPicasaImageIds().get(i);
			// Both tags reach each uploaded photo, with the tag containing a space kept whole.
			assertEquals("[sea, summer holiday]", Arrays.toString(svc.findImage(photoId, album.getId()).getTags()));
			IPublishedImageData[] published = publishedImageData(PicasaCoreConstants.PLUGIN_ID, photos[i]);
			// One record per photo under the Picasa plugin id links the local photo to its
			// uploaded id and to the account's user id.
			assertEquals(1, published.length);
			assertEquals(photoId, published[0].getPublisherImageId());
			assertEquals("ann@example.com", published[0].getPublisherUserId());
		}
	}

	@Test
	public void uploadsIntoAnExistingAlbumWhenTheSpecLeavesItsAccessAlone() throws Exception {
		PicasaPublisherAlbumParams toCreate = new PicasaPublisherAlbumParams();
		toCreate.setTitle("Earlier");
		toCreate.setAccess(PicasaPublisherAlbumAccess.Private);
		// A private album is created directly through the service first, so the job has to use it
		// by id rather than create one.
		String albumId = annsService().createAlbum(toCreate).getId();
		IImageHandle photo = importPhoto("a.jpg", 64, 48);
		PicasaPublishJobSpec spec = newAlbumSpec("secret", photo);
		// The new-album choice is switched off and the existing-album choice on; the access is set
		// to null afterwards.
		spec.setAddToNewAlbum(false);
		spec.setAddToExistingAlbum(true);
		spec.setExistingAlbumId(albumId);
		spec.setAlbumAccess(null);
		PicasaPublishJob job = new PicasaPublishJob(spec);

		assertEquals(IStatus.OK, job.createInnerTestHelper().run(new NullProgressMonitor()).getSeverity());

		assertNotNull(annsService().findImage(job.getLastPublishedPicasaImageIds().get(0), albumId));
	}

	@Test
	public void aWrongPasswordEndsTheJobBeforeAnyUpload() throws Exception {
		IImageHandle photo = importPhoto("a.jpg", 64, 48);
		PicasaPublishJob job = new PicasaPublishJob(newAlbumSpec("not the password", photo));

		IStatus status = job.createInnerTestHelper().run(new NullProgressMonitor());

		// A failed login is reported as INFO rather than ERROR, with the exception kept in the
		// status.
		assertEquals(IStatus.INFO, status.getSeverity());
		assertTrue(status.getException() instanceof NotAuthenticatedException);
		// No published-image record exists, so nothing was recorded as uploaded for the photo.
		assertEquals(0, publishedImageData(PicasaCoreConstants.PLUGIN_ID, photo).length);
	}

	/** What PicasaPublisherWizard makes of its pages: a new album shared by link, two tags, 800x600. */
	private PicasaPublishJobSpec newAlbumSpec(String password, IImageHandle... photos) {
		// Everything except the password is fixed here; tests change the album choice on the
		// returned spec afterwards.
		PicasaPublishJobSpec spec = new PicasaPublishJobSpec();
		spec.setPicasaSite(annsSite(password));
		spec.setImageHandles(photos);
		spec.setAddToNewAlbum(true);
		spec.setNewAlbumName("Holiday");
		spec.setNewAlbumDescription("Two days by the sea");
		spec.setNewAlbumLocation("Brighton");
		spec.setAlbumAccess(PicasaPublisherAlbumAccess.AnyoneWithTheLink);
		spec.setTags(new String[] { "sea", "summer holiday" });
		spec.setResizeSpec(new ResizeSpec(800, 600));
		return spec;
	}
}
