/*
 * Drives the Picasa publisher wizard through its widgets, then runs the publish job with the spec
 * the wizard produced. The dialog opens without blocking, so the test can fire Selection events on
 * buttons that find locates by label. It unchecks the melleno-tags option and types custom tags,
 * then steps to Finish. The job then runs synchronously, and the uploaded photos' tags are
 * compared with what was typed. The helpers work as a pair: find walks the control tree
 * depth-first, and select and press send the events a click would.
 */
package org.melleno.client.service.publishing.picasa.ui.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherAlbumParams;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherService;
import org.melleno.client.service.publishing.picasa.core.PicasaTestBase;
import org.melleno.client.service.publishing.picasa.core.job.PicasaPublishJob;
import org.melleno.client.service.publishing.picasa.core.job.PicasaPublishJobSpec;
import org.melleno.client.service.publishing.ui.wizards.TagsWizardPage;

/**
 * The Picasa publisher wizard as PublishImagesToPicasaActionDelegate opens it, against the stand-in Picasa Web: the
 * widgets are pressed and typed into as the user does, then the job runs with the wizard's spec. Needs a display.
 */
public class PicasaPublisherWizardTest extends PicasaTestBase {

	@Test
	public void theTagsTypedOnTheTagsPageReachTheUploadedPhotos() throws Exception {
		IImageHandle[] photos = { importPhoto("a.jpg", 64, 48), importPhoto("b.jpg", 48, 64) };
		Shell shell = new Shell(Display.getDefault());
		PicasaPublisherWizard wizard = new PicasaPublisherWizard(photos, annsSite("secret"));
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// Without this, open() would block in the dialog's event loop and the test could never
		// press anything.
		dialog.setBlockOnOpen(false);
		dialog.open();

		// The radio must be selected and its listeners notified before Next, or the pages would
		// follow the existing-album path.
		select(find(dialog.getShell(), Button.class, "Add to a new album"), true);
		press(dialog, IDialogConstants.NEXT_LABEL); // sharing
		press(dialog, IDialogConstants.NEXT_LABEL); // tags
		Control tagsPage = ((TagsWizardPage) dialog.getCurrentPage()).getControl();
		// Unchecking makes the spec ignore the photos' own keywords, which the assertFalse below
		// confirms.
		select(find(tagsPage, Button.class, "Use melleno tags"), false);
		// find returns the first Text with empty text in depth-first order, so it relies on the
		// tags field being the first empty one on the page.
		find(tagsPage, Text.class, "").setText("pier, \"sea front\"");
		press(dialog, IDialogConstants.NEXT_LABEL); // resize
		press(dialog, IDialogConstants.FINISH_LABEL);
		// The spec stays readable from the wizard after the dialog's shell is gone.
		shell.dispose();

		PicasaPublishJobSpec spec = wizard.getPublishJobSpec();
		assertFalse(spec.isUsePGKeywords());
		PicasaPublishJob job = new PicasaPublishJob(spec);
		assertEquals(IStatus.OK, job.createInnerTestHelper().run(new NullProgressMonitor()).getSeverity());

		PicasaPublisherService svc = annsService();
		PicasaPublisherAlbumParams album = svc.listAlbums()[0];
		// No album name was typed, so the new album keeps the title the wizard fills in by
		// default.
		assertEquals("New album", album.getTitle());
		assertEquals(photos.length, job.getLastPublishedPicasaImageIds().size());
		for (String photoId : job.getLastPublishedPicasaImageIds()) {
			// The quotes keep "sea front" together, so the typed text becomes two tags: pier and
			// sea front.
			assertEquals("[pier, sea front]", Arrays.toString(svc.findImage(photoId, album.getId()).getTags()));
		}
	}

	/** Checks or unchecks a radio or check button as a click does. */
	private static void select(Button button, boolean selected) {
		// setSelection alone sends no event, so the Selection notification below is what makes the
		// wizard react.
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static void press(WizardDialog dialog, String label) {
		// If no button has this label, find returns null and the call fails with a
		// NullPointerException.
		find(dialog.getShell(), Button.class, label).notifyListeners(SWT.Selection, new Event());
	}

	/** The control of that type and text under the control. */
	private static <T extends Control> T find(Control control, Class<T> type, String text) {
		// A Text cast happens only for a control that already matched the requested type and is
		// not a Button, so the helper suits only Button and Text searches.
		if (type.isInstance(control) && text.equals(control instanceof Button ? ((Button) control).getText() : ((Text) control).getText())) {
			return type.cast(control);
		}
		// Leaf controls have no children, so the search ends there.
		Control[] children = control instanceof Composite ? ((Composite) control).getChildren() : new Control[0];
		for (int i = 0; i < children.length; i++) {
			T found = find(children[i], type, text);
			if (found != null) {
				return found;
			}
		}
		// null means neither this control nor any descendant matched.
		return null;
	}
}
