package org.melleno.client.ui.actions;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.metadata.ImageOrientation;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.DbImageHandle;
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

		new RotateImageClockwiseAction(window(new ThumbnailPartSelection(a, new IImageHandle[] { a, b })), null).run();
		new RotateImageCounterclockwiseAction(window(new ThumbnailPartSelection(c, new IImageHandle[] { c })), null).run();

		assertEquals(ImageOrientation.ROTATE_90, rotation(a, ImageOrientation.ROTATE_90));
		assertEquals(ImageOrientation.ROTATE_90, rotation(b, ImageOrientation.ROTATE_90));
		assertEquals(ImageOrientation.ROTATE_270, rotation(c, ImageOrientation.ROTATE_270));
		assertEquals(ImageOrientation.NO_ROTATION, rotation(other));
	}

	private IImageHandle importPhoto(String name) throws Exception {
		final File photo = folder.newFile(name);
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		return tx(new ITransactionalWorkTyped<IImageHandle>() {
			public IImageHandle doInTransaction(IModel model) {
				IImage image = model.getImportManager().importImage(model.getImportManager().createImport("import"), photo.getPath());
				return new DbImageHandle(image);
			}
		});
	}

	/** The rotation in the photo's spec once it is the expected one, or after 10 s (the ImagingEngine rotates in a queue). */
	private ImageOrientation rotation(IImageHandle handle, ImageOrientation expected) throws Exception {
		ImageOrientation rotation = rotation(handle);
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
