/*
 * Runs the clockwise and counterclockwise rotate actions on thumbnail selections and reads the
 * resulting rotation from each photo's image spec. Because the turn is applied asynchronously, the
 * reader polls until the expected value appears; a photo outside every selection is read once. Two
 * clockwise actions on one photo must add up to 180 degrees, so the second cannot overwrite the
 * first.
 */
package org.melleno.client.ui.actions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.imageservice.ImageProcessorHelper;
import org.melleno.client.ui.CoreTestSupport;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelection;

public class RotateImageActionTest extends CoreTestSupport {

	@Test
	public void eachSelectedPhotoIsRotatedTheOthersStay() throws Exception {
		IImageHandle a = importPhoto("a.jpg");
		IImageHandle b = importPhoto("b.jpg");
		IImageHandle c = importPhoto("c.jpg");
		IImageHandle other = importPhoto("other.jpg");

		// The array holds a and b, so both must turn, while c and other, outside it, are left to
		// the other action or none.
		new RotateImageClockwiseAction(window(new ThumbnailPartSelection(a, new IImageHandle[] { a, b })), null).run();
		new RotateImageCounterclockwiseAction(window(new ThumbnailPartSelection(c, new IImageHandle[] { c })), null).run();

		assertEquals(ImageOrientation.ROTATE_90, rotation(a, ImageOrientation.ROTATE_90));
		assertEquals(ImageOrientation.ROTATE_90, rotation(b, ImageOrientation.ROTATE_90));
		assertEquals(ImageOrientation.ROTATE_270, rotation(c, ImageOrientation.ROTATE_270));
		// other is read once without waiting, after the rotated photos were seen to finish.
		assertEquals(ImageOrientation.NO_ROTATION, rotation(other));
	}

	@Test
	public void aPhotoRotatedTwiceBeforeTheFirstTurnIsDoneIsTurnedTwice() throws Exception {
		IImageHandle a = importPhoto("a.jpg");

		new RotateImageClockwiseAction(window(new ThumbnailPartSelection(a, new IImageHandle[] { a })), null).run();
		// Started straight after the first action, while the first turn may still be queued, so it
		// must build on that turn.
		new RotateImageClockwiseAction(window(new ThumbnailPartSelection(a, new IImageHandle[] { a })), null).run();

		assertEquals(ImageOrientation.ROTATE_180, rotation(a, ImageOrientation.ROTATE_180));
	}

	private IImageHandle importPhoto(String name) throws Exception {
		return importPhoto(photo(folder.newFile(name)));
	}

	/** The rotation in the photo's spec once it is the expected one, or after 10 s (the ImagingEngine rotates in a queue). */
	private ImageOrientation rotation(IImageHandle handle, ImageOrientation expected) throws Exception {
		ImageOrientation rotation = rotation(handle);
		// At most 100 polls 100 ms apart; on timeout the last value read is returned, so the
		// assertion shows what was found.
		for (int i = 0; i < 100 && rotation != expected; i++) {
			Thread.sleep(100);
			rotation = rotation(handle);
		}
		return rotation;
	}

	/** A photo without spec is not rotated. */
	private ImageOrientation rotation(IImageHandle handle) {
		IImageSpec spec = new ImageProcessorHelper().loadImageSpec(handle);
		return spec == null ? ImageOrientation.NO_ROTATION : spec.getRotation();
	}
}
