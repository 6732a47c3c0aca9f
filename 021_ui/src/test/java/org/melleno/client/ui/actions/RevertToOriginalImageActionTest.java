/*
 * Imports an 8x8 photo in one transaction and stores a clockwise rotation for it as an edit, then
 * checks that the photo counts as edited. Next it runs the revert action on a selection of that
 * photo and waits for every job. Finally it checks that the edits are gone. A photo counts as
 * edited if the image itself or its loaded spec reports edits.
 */
package org.melleno.client.ui.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.Test;
import org.melleno.client.core.imaging.ImageSpec;
import org.melleno.client.core.imaging.ImageSpecEditor;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.CoreTestSupport;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelection;

public class RevertToOriginalImageActionTest extends CoreTestSupport {

	@Test
	public void theSelectedPhotoLosesItsEdits() throws Exception {
		final File photo = folder.newFile("photo.jpg");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// A one-element array lets the anonymous transaction hand the id back alongside the
		// returned handle.
		final long[] imageId = new long[1];
		IImageHandle handle = tx(new ITransactionalWorkTyped<IImageHandle>() {
			public IImageHandle doInTransaction(IModel model) {
				IImage image = model.getImportManager().importImage(model.getImportManager().createImport("import"), photo.getPath());
				// Rotating through ImageSpecEditor and storing the result gives the photo an edit.
				image.updateImageSpec(new ImageSpecEditor(new ImageSpec(8, 8)).rotate90DegreesClockwise(), true);
				imageId[0] = image.getId();
				return new DbImageHandle(image);
			}
		});
		assertTrue(edited(imageId[0]));

		RevertToOriginalImageAction action = new RevertToOriginalImageAction(
				window(new ThumbnailPartSelection(handle, new IImageHandle[] { handle })));
		action.run();
		// Revert runs in jobs; joining all of them makes the following read see the result.
		for (Job job : Job.getJobManager().find(null)) {
			job.join();
		}

		assertFalse(edited(imageId[0]));
	}

	private boolean edited(final long imageId) {
		return tx(new ITransactionalWorkTyped<Boolean>() {
			public Boolean doInTransaction(IModel model) {
				IImage image = model.getImageManager().findImage(imageId);
				// Either source of edits makes the photo edited, so the revert has to clear both.
				return image.hasEdits() || image.loadImageSpec().hasEdits();
			}
		});
	}
}
