/*
 * Builds a real gallery from three imported photos sorted by name and points a navigator at its
 * second item. Keys then go to the input handler, either directly or through the embedded image
 * pane's SWT and AWT listeners. The navigator is the state every test reads back: the current
 * handle after arrow keys, or that handle's rating after digit keys. The handler and navigator are
 * made anew before each test, so each test starts on b.jpg.
 */
package org.melleno.client.ui.imagebrowser;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.Before;
import org.junit.Test;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.content.AllImagesContentProvider;
import org.melleno.client.model.content.AllImagesContentProviderAsyncPopulator;
import org.melleno.client.model.content.ImageRatingFilterType;
import org.melleno.client.model.content.SortingFilteringContentProvider;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.model.image.RatingHelper;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.ui.CoreTestSupport;
import org.melleno.client.ui.infrastructure.imagepane.aggregate.ImagePaneAggregateSwtEmbedded;

/**
 * The keys of the viewer: arrows step through the gallery's photos, 0 to 5 rate the photo shown.
 */
public class ImageBrowserInputHandlerTest extends CoreTestSupport {

	private GalleryContentNavigator navigator;
	private ImageBrowserInputHandler keys;

	/** The gallery of a.jpg, b.jpg, c.jpg (by name), the viewer on b.jpg. */
	@Before
	public void viewerOnTheSecondOfThreePhotos() throws Exception {
		final String[] paths = new String[3];
		for (int i = 0; i < 3; i++) {
			// Names a.jpg, b.jpg and c.jpg come from 'a' plus the loop index.
			File file = folder.newFile((char) ('a' + i) + ".jpg");
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
			paths[i] = file.getPath();
		}
		tx(new ITransactionalWorkTyped<Object>() {
			public Object doInTransaction(IModel model) {
				IImport imp0rt = model.getImportManager().createImport("three");
				for (String path : paths) {
					// The name is set from the file name, so the gallery's name sort gives a, b, c
					// in that order.
					model.getImportManager().importImage(imp0rt, path).setName(new File(path).getName());
				}
				return null;
			}
		});
		AllImagesContentProvider library = new AllImagesContentProvider();
		library.init();
		// The populator runs on this thread, so the library content is filled before the gallery
		// is made.
		new AllImagesContentProviderAsyncPopulator(library).run();
		// Sorted by name, so index 1 below is b.jpg; all three unrated photos must pass its filter
		// for the arrows to wrap over three.
		SortingFilteringContentProvider gallery = new SortingFilteringContentProvider(library, SortingFilteringContentProvider.SORT_BY_NAME,
				true, 0, ImageRatingFilterType.AND_HIGHER);
		gallery.init();

		navigator = new GalleryContentNavigator(gallery, null);
		navigator.setCurrentImageHandle(gallery.getImageHandle(1));
		// Built with null arguments; these tests need only the navigator set next.
		keys = new ImageBrowserInputHandler(null, null);
		keys.setContentNavigator(navigator);
	}

	@Test
	public void arrowsStepThroughThePhotosAndWrapAround() {
		// Arrow keys come with char 0 and are told apart by their SWT key code.
		keys.handleKeyPressed((char) 0, SWT.ARROW_RIGHT);
		assertEquals("c.jpg", navigator.getCurrentImageHandle().getName());
		// From c.jpg, the last item, Right wraps to a.jpg, and Left from a.jpg wraps back to
		// c.jpg.
		keys.handleKeyPressed((char) 0, SWT.ARROW_RIGHT);
		assertEquals("a.jpg", navigator.getCurrentImageHandle().getName());
		keys.handleKeyPressed((char) 0, SWT.ARROW_LEFT);
		assertEquals("c.jpg", navigator.getCurrentImageHandle().getName());
	}

	/**
	 * One Right press on the viewer's photo, as GTK hands it over with a window manager: SWT's KeyDown on the pane's
	 * composite, AWT's KEY_PRESSED to the embedded frame.
	 */
	@Test
	public void oneArrowPressOnThePhotoStepsOnePhoto() {
		ImagePaneAggregateSwtEmbedded pane = new ImagePaneAggregateSwtEmbedded(shell);
		pane.init();
		pane.hookInputHandler(keys);
		Event right = new Event();
		right.keyCode = SWT.ARROW_RIGHT;
		right.time = (int) System.currentTimeMillis();
		// The shell's first child is the pane's composite, which gets the SWT half of the press.
		shell.getChildren()[0].notifyListeners(SWT.KeyDown, right);
		// The frame that embeds the image pane gets the AWT half of the same press.
		Frame frame = (Frame) SwingUtilities.getWindowAncestor(pane.getImagePane());
		KeyEvent awtRight = new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
		// Each key listener of the frame is called directly, bypassing the AWT event queue.
		for (KeyListener listener : frame.getKeyListeners()) {
			listener.keyPressed(awtRight);
		}
		// Pending SWT events are dispatched until none remain, so any work the listeners queued
		// has run before the check.
		while (display.readAndDispatch()) {
		}
		// b.jpg to c.jpg: the two events of one press must move the viewer one photo, not two.
		assertEquals("c.jpg", navigator.getCurrentImageHandle().getName());
	}

	@Test
	public void digitKeysRateThePhotoShown() {
		// Digits come with key code 0; '4' stores four stars and '0' clears the rating back to
		// unrated.
		keys.handleKeyPressed('4', 0);
		assertEquals(ImageRating.FOURSTARS, new RatingHelper().getRating(navigator.getCurrentImageHandle()));
		keys.handleKeyPressed('0', 0);
		assertEquals(ImageRating.UNRATED, new RatingHelper().getRating(navigator.getCurrentImageHandle()));
	}
}
