/*
 * Drives the thumbnail provider from request to delivered SWT image. Setup writes a 600x400 JPEG
 * whose left half is orange, imports it, and registers a consumer that puts every handle reported
 * as ready into a blocking queue. Each test makes a request, waits up to 60 seconds for that
 * handle on the queue, then reads the thumbnail's SWT image. Each image is disposed once its
 * bounds or pixel data have been taken.
 */
package org.melleno.client.model.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.junit.Before;
import org.junit.Test;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.imp0rt.MutatingFileSystemImageHandle;
import org.melleno.client.service.imaging.PGSize;

/**
 * Thumbnails of an imported JPEG, through the ThumbnailProvider that PGCore starts, with the tools of bundles
 * 004-007. Thumbnails are SWT images: needs a display (run under Xvfb).
 */
public class ThumbnailProviderTest extends PGCoreTestBase {

	private IThumbnailProvider provider;
	private IImageHandle handle;
	private File file;
	/**
	 * Filled by the consumer callback and drained by timed polls in the test thread. A blocking
	 * queue carries the handles safely between the two.
	 */
	private BlockingQueue<IImageHandle> available = new LinkedBlockingQueue<IImageHandle>();

	@Before
	public void importALandscapeJpeg() throws Exception {
		// the programs of bundles 004-007, as PGCore finds them in the platform
		useJhead();
		useImageMagick();
		startCore();
		file = new File(folder.getRoot(), "a.jpg");
		BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.ORANGE);
		// Only the left 300 pixels are painted. The rest keeps the black that a new TYPE_INT_RGB
		// image starts with.
		g.fillRect(0, 0, 300, 400);
		g.dispose();
		ImageIO.write(image, "jpg", file);
		handle = importPhoto(file);
		provider = core.getThumbnailProvider();
		provider.addConsumer(new IThumbnailConsumer() {
			// Reports nothing as visible; the test only needs the availability callbacks.
			public List<IImageHandle> getVisibleThumbnails() {
				return new ArrayList<IImageHandle>();
			}

			public void onThumbnailAvailable(IImageHandle imageHandle) {
				available.add(imageHandle);
			}
		});
	}

	@Test
	public void requestedThumbnailArrivesAtTheRequestedSizeAndIsThenServedFromTheDiskCache() throws Exception {
		PGSize size = new PGSize(250, 165);
		request(size);
		Rectangle first = thumbnailBounds();
		// A 250x165 request on a 600x400 photo must give at least the requested size and at most
		// 400 on each side. The exact scaling is left to the provider.
		assertTrue(first.toString(), first.width >= 250 && first.height >= 165 && first.width <= 400 && first.height <= 400);

		// without the image file no thumbnail can be generated: the second one comes from the disk cache
		provider.clearMemoryCache();
		assertTrue(file.delete());
		// request again waits for the callback, so a thumbnail must still arrive with no source
		// file and an empty memory cache.
		request(size);
		assertEquals(first, thumbnailBounds());
	}

	@Test
	public void thumbnailTheViewerShowsUntilThePhotoIsLoadedKeepsItsColours() throws Exception {
		request(new PGSize(250, 165));
		BufferedImage interim = provider.createBufferedImageFromThumbnailImmediately(handle);
		// the left half of the photo is orange
		Color left = new Color(interim.getRGB(5, interim.getHeight() / 2));
		assertTrue(left.toString(), left.getRed() > 230 && left.getGreen() > 150 && left.getGreen() < 230 && left.getBlue() < 80);
	}

	@Test
	public void regeneratedThumbnailAfterAnEditDiffersFromTheFirst() throws Exception {
		request(new PGSize(400, 300));
		Rectangle first = thumbnailBounds();
		// A 400x300 request on a landscape photo gives a thumbnail wider than high. That makes the
		// swapped sides after the rotation a real change.
		assertTrue(first.toString(), first.width > first.height);

		// rotating the image regenerates its thumbnail
		core.getImagingEngine().rotateClockwise90Degrees(handle);
		// The rotation alone, with no new request, is expected to make the provider announce this
		// handle again.
		assertEquals(handle, available.poll(60, TimeUnit.SECONDS));
		Rectangle rotated = thumbnailBounds();
		// A 90 degree turn swaps width and height exactly.
		assertEquals(first.width, rotated.height);
		assertEquals(first.height, rotated.width);
	}

	@Test
	public void embeddedThumbnailOfAnImageWithExifOrientation6IsUpright() throws Exception {
		// a landscape photo taken with the camera turned right: its embedded thumbnail has a red top edge
		BufferedImage embedded = new BufferedImage(150, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = embedded.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 150, 25);
		g.dispose();
		File embeddedFile = new File(folder.getRoot(), "embedded.jpg");
		ImageIO.write(embedded, "jpg", embeddedFile);
		// Writes orientation 6 and the red-topped 150x100 image into the photo itself as its
		// embedded thumbnail. A non-zero exit code fails the test.
		Process exiftool = new ProcessBuilder("exiftool", "-q", "-overwrite_original", "-Orientation#=6",
				"-ThumbnailImage<=" + embeddedFile.getPath(), file.getPath()).inheritIO().start();
		assertEquals(0, exiftool.waitFor());

		// as the import dialog shows it
		handle = new MutatingFileSystemImageHandle(file);
		ILoadThumbnailParameterMutable param = provider.createLoadThumbnailParameter(ThumbnailLoadScenarioType.ImportGallery, null);
		param.setRequestedThumbnailSize(new PGSize(100, 100));
		provider.requestThumbnail(handle, param);
		assertEquals(handle, available.poll(60, TimeUnit.SECONDS));

		ActualThumbnailImage thumbnail = (ActualThumbnailImage) provider.getThumbnailImage(handle);
		ImageData data = thumbnail.getImage().getImageData();
		thumbnail.getImage().dispose();
		// Turned upright, the 150x100 embedded image becomes 100 wide and 150 high.
		assertEquals(100, data.width);
		assertEquals(150, data.height);
		// turned clockwise: the red edge is on the right
		assertTrue(data.palette.getRGB(data.getPixel(data.width - 5, 75)).red > 200);
		assertTrue(data.palette.getRGB(data.getPixel(5, 75)).red < 100);
	}

	/**
	 * Every request waits for one callback carrying this handle. A poll timeout returns null,
	 * which fails the equality.
	 */
	private void request(PGSize size) throws InterruptedException {
		ILoadThumbnailParameterMutable param = provider.createLoadThumbnailParameter(ThumbnailLoadScenarioType.LibraryGallery, null);
		param.setRequestedThumbnailSize(size);
		provider.requestThumbnail(handle, param);
		assertEquals(handle, available.poll(60, TimeUnit.SECONDS));
	}

	private Rectangle thumbnailBounds() {
		IThumbnailImage thumbnail = provider.getThumbnailImage(handle);
		// Anything other than an ActualThumbnailImage fails here, with its string form as the
		// message.
		assertTrue(String.valueOf(thumbnail), thumbnail instanceof ActualThumbnailImage);
		Rectangle bounds = ((ActualThumbnailImage) thumbnail).getImage().getBounds();
		((ActualThumbnailImage) thumbnail).getImage().dispose();
		return bounds;
	}
}
