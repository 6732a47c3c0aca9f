/*
 * Writes capture tags into a photo, imports it, puts it in an album and gives it a rating. It then
 * asks the image service for the property namespaces of its handle and flattens them into a map
 * keyed by namespace id and property name. The assertions pin the text shown for exposure, ISO,
 * camera, rating, album and file path.
 */
package org.melleno.client.model.image.property;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * What the metadata view (Info) shows of the selected photo: its capture data and its library data.
 */
public class ImagePropertyNamespacesTest extends PGCoreTestBase {

	@Test
	public void theCaptureAndLibraryDataOfAPhoto() throws Exception {
		startCore();
		// Exposure time and f-number are written as separate tags, but are expected to come back
		// combined into one Capture/Exposure entry.
		final File file = photo(new File(folder.getRoot(), "beach.jpg"), "-ExposureTime=1/125", "-FNumber=5.6", "-ISO=200", "-Model=TestCam");
		IImageHandle handle = tx(new ITransactionalWorkTyped<IImageHandle>() {
			public IImageHandle doInTransaction(IModel model) {
				IImage image = model.getImportManager().importImage(model.getImportManager().createImport("one"), file.getPath());
				model.getShootManager().createShoot(null, "Holiday").addImage(image);
				image.setRating(ImageRating.THREESTARS);
				// A handle is built while the image is loaded in the transaction; the service is
				// asked with it afterwards.
				return new DbImageHandle(image);
			}
		});

		// the view asks without waiting and is called back; here: ask until the service has them
		IImagePropertyNamespace[] namespaces = null;
		// Polls every 50 ms for up to 30 seconds. If that time runs out, namespaces is still null
		// when the loop below reads it.
		for (long end = System.currentTimeMillis() + 30000; namespaces == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			namespaces = core.getImageService().getImagePropertyNamespaces(handle);
		}
		Map<String, String> shown = new HashMap<String, String>();
		for (IImagePropertyNamespace namespace : namespaces) {
			for (IImageProperty property : namespace.getProperties()) {
				// Keys look like "Capture/ISO speed", which is what the assertions look up.
				shown.put(namespace.getNamespaceId() + "/" + property.getName(), property.getValue());
			}
		}

		assertEquals("1/125 sec at f / 5.6", shown.get("Capture/Exposure"));
		assertEquals("200", shown.get("Capture/ISO speed"));
		assertEquals("TestCam", shown.get("Capture/Camera"));
		assertEquals("3 stars", shown.get("Library/Rating"));
		assertEquals("Holiday", shown.get("Library/Album"));
		assertEquals(file.getPath(), shown.get("Library/File path"));
	}
}
