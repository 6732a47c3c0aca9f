/*
 * Asks the raw-marker provider for the markers of two handles that differ only in extension and
 * whose files are never created, so the answer rests on the file name.
 */
package org.melleno.client.ui.imagemarker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.melleno.client.model.image.handle.FilesystemImageHandle;
import org.melleno.client.ui.CoreTestSupport;

/**
 * The RAW marker on the gallery's thumbnails: for the files dcraw reads.
 */
public class RawImageMarkerProviderTest extends CoreTestSupport {

	@Test
	public void aRawPhotoIsMarkedAndAJpegIsNot() {
		RawImageMarkerProvider provider = new RawImageMarkerProvider();

		// The NEF file gets exactly one marker id, and the JPEG gets an empty array rather than
		// null.
		assertArrayEquals(new String[] { "org.melleno.client.ui.imagemarker.RawImage" },
				provider.getMarkerIds(new FilesystemImageHandle(new File(folder.getRoot(), "photo.NEF"))));
		assertEquals(0, provider.getMarkerIds(new FilesystemImageHandle(new File(folder.getRoot(), "photo.jpg"))).length);
	}
}
