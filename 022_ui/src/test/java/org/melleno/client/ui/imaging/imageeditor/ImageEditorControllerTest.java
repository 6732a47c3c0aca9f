/*
 * Runs the photo editor end to end against a started core and a real SWT shell. Class setup starts
 * the core once, builds an image pane in a shell and wires the editor singleton to that pane, a
 * basic input handler and a controls controller whose overrides only record what the editor shows.
 * Before each test a freshly drawn 300x200 JPEG is imported and opened, and after each test it is
 * closed, so the tests share the editor, pane and core but each edits its own image. Tests feed
 * mouse events to the pane's current input handler and compare the editor's committed spec with
 * the one stored in the database. Asynchronous results are awaited by pumping the SWT event loop
 * under 30 second deadlines.
 */
package org.melleno.client.ui.imaging.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.melleno.client.PGCore;
import org.melleno.client.PGCoreTestBase;
import org.melleno.client.core.imaging.BrushStroke;
import org.melleno.client.core.imaging.IImageAdjustmentsParameter;
import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageAdjustmentsParameter;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.ActualThumbnailImage;
import org.melleno.client.model.thumbnail.IThumbnailConsumer;
import org.melleno.client.model.thumbnail.IThumbnailImage;
import org.melleno.client.service.imaging.RectangleBounds;
import org.melleno.client.service.imaging.histogram.IHistogramData;
import org.melleno.client.ui.actions.RedoImageEditAction;
import org.melleno.client.ui.actions.UndoImageEditAction;
import org.melleno.client.ui.imaging.imageeditor.crop.handles.CropLevelMode;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;
import org.melleno.client.ui.imaging.imageeditor.editmode.notool.NoToolMode;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneController;
import org.melleno.client.ui.infrastructure.imagepane.aggregate.ImagePaneAggregateSwtEmbedded;
import org.melleno.client.ui.infrastructure.imagepane.input.BasicImagePaneInputHandler;
import org.melleno.client.ui.infrastructure.imagepane.input.IImagePaneInputHandler;
import org.melleno.client.ui.views.AdjustmentControlsView.AdjustmentControlsController;

/**
 * The photo editor on an imported image, driven as the image browser drives it: an image pane and the
 * adjustments view's controller are wired to the ImageEditorController, which opens the image. PGBootstrap
 * and PGCore run outside OSGi on a database in a temporary folder, as 003's PGCoreTestBase starts them.
 * Needs a display (xvfb-run).
 */
public class ImageEditorControllerTest {

	/** PGBootstrap and PGCore, started once for the class: the editor is a singleton, initialised once. */
	private static final StartedCore started = new StartedCore();

	/**
	 * JUnit creates this folder before startEditor and deletes it after stopEditor; the test JPEGs
	 * are written into it as well.
	 */
	@ClassRule
	public static TemporaryFolder folder = started.folder;

	/**
	 * One entry per thumbnail-available notification, duplicates kept; the consumer adds and
	 * waitForThumbnailBrighterThan removes, so the list is synchronized rather than relying on
	 * both running on one thread.
	 */
	private static final List<IImageHandle> thumbnailsMade = Collections.synchronizedList(new ArrayList<IImageHandle>());

	private static PGCore core;
	private static Display display;
	private static Shell shell;
	private static ImagePaneController paneController;
	private static ImageEditorController editor;
	/**
	 * Written by the stub controller: the last parameter populated, or null after the controls
	 * were reset.
	 */
	private static IImageAdjustmentsParameter shownAdjustments;
	/**
	 * Volatile so the polling loops see a histogram written by updateHistogram from whichever
	 * thread calls it.
	 */
	private static volatile IHistogramData shownHistogram;

	/**
	 * The image imported by openImportedImage for the current test; storedSpec and the thumbnail
	 * wait look it up.
	 */
	private IImageHandle handle;

	@BeforeClass
	public static void startEditor() throws Exception {
		// The core must run before the thumbnail provider can take a consumer.
		core = started.start();
		// Reports no visible thumbnails and only records each image whose thumbnail became
		// available.
		core.getThumbnailProvider().addConsumer(new IThumbnailConsumer() {
			public List<IImageHandle> getVisibleThumbnails() {
				return Collections.emptyList();
			}

			public void onThumbnailAvailable(IImageHandle imageHandle) {
				thumbnailsMade.add(imageHandle);
			}
		});

		// the image browser's pane; the adjustments view needs a running workbench, its controller stands in for it
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		Composite browserComposite = new Composite(shell, SWT.NONE);
		browserComposite.setLayout(new FillLayout());
		ImagePaneAggregateSwtEmbedded aggregate = new ImagePaneAggregateSwtEmbedded(browserComposite);
		aggregate.init();
		// Gives the pane a non-zero size once layout runs; the loop at the end of this method
		// waits for that.
		shell.setSize(400, 300);
		shell.open();

		// what ImageBrowserController does
		paneController = new ImagePaneController(aggregate);
		// A singleton, so the pane, parent input handler and controls controller are registered
		// once here, all before init.
		editor = ImageEditorController.getInstance();
		editor.registerImagePaneController(paneController);
		editor.registerParentImagePaneInputHandler(new BasicImagePaneInputHandler(null, paneController));
		// Each overridden callback only stores its argument, letting tests read what the
		// adjustments view would display.
		editor.registerControlsController(new AdjustmentControlsController(null) {
			public void populateAndEnableAdjustmentsControls(IImageAdjustmentsParameter param) {
				shownAdjustments = param;
			}

			public void disableAndResetAdjustmentsControls() {
				shownAdjustments = null;
			}

			public void updateHistogram(IHistogramData histogramData) {
				shownHistogram = histogramData;
			}
		});
		editor.init();
		long timeout = System.currentTimeMillis() + 30000;
		// spin lets SWT process the shell's layout; the pane reports width 0 until then.
		while (paneController.getImagePane().getWidth() == 0) {
			assertTrue("the image pane was not laid out", System.currentTimeMillis() < timeout);
			spin();
		}
	}

	@AfterClass
	public static void stopEditor() {
		// Skips disposing the UI when startup failed before the shell was created; the core is
		// stopped either way.
		if (shell != null) {
			editor.dispose();
			shell.dispose();
		}
		started.stopAll();
	}

	/** Imports a new image and opens it, as a double click on its thumbnail does. */
	@Before
	public void openImportedImage() throws Exception {
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 300; x++) {
				// grey runs from 40 at x = 0 to 139 at x = 299 (40 + 299 / 3), so red and green
				// never exceed 139 and blue runs from 215 down to 116; the histogram test relies
				// on red bin 255 starting empty.
				int grey = 40 + x / 3;
				image.setRGB(x, y, grey << 16 | grey << 8 | (255 - grey));
			}
		}
		File jpeg = File.createTempFile("image", ".jpg", folder.getRoot());
		ImageIO.write(image, "jpg", jpeg);
		// Final so the anonymous transaction below can read it.
		final String path = jpeg.getPath();
		// The import runs in its own transaction and yields a DbImageHandle for the new image.
		handle = core.getModel().doInTransaction(new ITransactionalWorkTyped<IImageHandle>() {
			public IImageHandle doInTransaction(IModel model) {
				return new DbImageHandle(model.getImportManager().importImage(
						model.getImportManager().createImport("editor test"), path));
			}
		});
		// Cleared so a histogram left from the previous test's image is not taken for this one.
		shownHistogram = null;
		editor.openImage(handle);
		long timeout = System.currentTimeMillis() + 30000;
		// A non-null current mode is taken as the sign that the image finished loading.
		while (editor.getCurrentMode() == null) {
			assertTrue("the image was not loaded", System.currentTimeMillis() < timeout);
			spin();
		}
	}

	@After
	public void closeImage() {
		// Leaves the shared editor without an image so the next test opens its own.
		editor.closeImage();
	}

	@Test
	public void anAdjustmentIsCommittedWithANewThumbnailAndUndoAndRedoSwitchTheSpec() throws Exception {
		IImageSpec original = editor.getCommittedImageSpec();
		assertEquals(original, storedSpec());
		// Mean brightness is never negative, so -1 accepts the first thumbnail of the image and
		// returns its mean.
		double originalBrightness = waitForThumbnailBrighterThan(-1);

		ImageAdjustmentsParameter brighter = new ImageAdjustmentsParameter();
		brighter.setBrightness(60);
		// The committed and stored specs are read right after this call without waiting, so the
		// change must already be committed.
		editor.adjustmentsChanged("org.melleno.imaging.adjustment.basic.Brightness", "Brightness", brighter);
		IImageSpec edited = editor.getCommittedImageSpec();
		assertEquals(Integer.valueOf(60), ImageAdjustmentsParameter.fromImageSpec(edited).getBrightness());
		assertEquals(edited, storedSpec());
		// The new thumbnail must be at least 10 brightness levels above the one made before the
		// edit.
		waitForThumbnailBrighterThan(originalBrightness + 10);

		new UndoImageEditAction().run(null);
		assertEquals(original, editor.getCommittedImageSpec());
		assertEquals(original, storedSpec());
		// Undo also repopulates the controls, now showing brightness 0.
		assertEquals(Integer.valueOf(0), shownAdjustments.getBrightness());

		new RedoImageEditAction().run(null);
		assertEquals(edited, editor.getCommittedImageSpec());
		assertEquals(edited, storedSpec());
		assertEquals(Integer.valueOf(60), shownAdjustments.getBrightness());
		// After one undo and one redo the edit is the newest state, so nothing is left to redo.
		assertFalse(editor.getUndoManager().canRedo());
	}

	@Test
	public void aDraggedCropHandleStaysInsideTheImageAndEscapeCancelsTheCrop() throws Exception {
		IImageSpec original = editor.getCommittedImageSpec();
		editor.completeModeAndSwitchTo(EditTool.CropLevel);
		assertSame(CropLevelMode.getInstance(), editor.getCurrentMode());
		IImagePaneInputHandler input = paneController.getInputHandler();
		// Maps original image pixels to pane pixels, so drags are stated in image coordinates
		// whatever the pane's scaling.
		ImageEditorCoordinateMapper mapper = editor.getCoordinateMapper();

		// drag out a selection over the middle of the image
		Point2D.Double start = mapper.mapOriginalImageToPane(new Point2D.Double(75, 50));
		// A drag from (75, 50) to (225, 150) should give a 150 by 100 selection; the tolerance of
		// 2 allows for the pane points being rounded to integers.
		Point2D.Double end = mapper.mapOriginalImageToPane(new Point2D.Double(225, 150));
		drag(input, start, end);
		RectangleBounds selection = editor.getWorkingImageSpec().getCropBounds();
		assertEquals(150, selection.getWidth(), 2);
		assertEquals(100, selection.getHeight(), 2);

		// its lower right handle dragged 30 pixels of the image right and down
		Point2D.Double corner = mapper.mapOriginalImageToPane(selection.getLowerRight());
		// Moving the lower right corner 30 image pixels right and down: 150 + 30 = 180 wide and
		// 100 + 30 = 130 high, with the upper left corner unchanged.
		Point2D.Double moved = mapper.mapOriginalImageToPane(new Point2D.Double(selection.getLowerRight().x + 30,
				selection.getLowerRight().y + 30));
		drag(input, corner, moved);
		RectangleBounds resized = editor.getWorkingImageSpec().getCropBounds();
		assertEquals(180, resized.getWidth(), 2);
		assertEquals(130, resized.getHeight(), 2);
		assertEquals(selection.getUpperLeft().x, resized.getUpperLeft().x, 1);

		// dragged beyond the image's corner, the selection does not leave the image
		corner = mapper.mapOriginalImageToPane(resized.getLowerRight());
		// (400, 300) lies beyond the 300x200 image's lower right corner.
		drag(input, corner, mapper.mapOriginalImageToPane(new Point2D.Double(400, 300)));
		RectangleBounds kept = editor.getWorkingImageSpec().getCropBounds();
		assertTrue(kept.getLowerRight().x <= 300.5 && kept.getLowerRight().y <= 200.5);
		// The width stays within 1 of the resized width, so the handle did not follow the pointer
		// past the image.
		assertEquals(resized.getWidth(), kept.getWidth(), 1);

		// handleKeyPressed returns true when the key was handled; Escape leaves crop mode without
		// committing, so nothing was stored and nothing can be undone.
		assertTrue(input.handleKeyPressed((char) SWT.ESC, KeyEvent.VK_ESCAPE));
		assertSame(NoToolMode.getInstance(), editor.getCurrentMode());
		assertEquals(original, editor.getCommittedImageSpec());
		assertNull(storedSpec().getCropBounds());
		assertFalse(editor.getUndoManager().canUndo());
	}

	@Test
	public void rotatingClockwiseThenCounterclockwiseGivesBackTheOriginalSpec() throws Exception {
		IImageSpec original = editor.getCommittedImageSpec();
		// Rotation commits at once: the 300x200 image becomes 200 wide and 300 high, and the
		// pane's image geometry follows.
		editor.completeModeAndSwitchTo(EditTool.Rotate90Clockwise);
		IImageSpec turned = editor.getCommittedImageSpec();
		assertEquals(200, turned.getEditedWidth());
		assertEquals(300, turned.getEditedHeight());
		assertEquals(turned, storedSpec());
		assertEquals(200, paneController.getImagePaneGeometry().getImageDimensions().x, 0);

		editor.completeModeAndSwitchTo(EditTool.Rotate90Counterclockwise);
		// The counterclockwise turn must restore a spec equal to the original, not just the
		// original dimensions.
		assertEquals(original, editor.getCommittedImageSpec());
		assertEquals(original, storedSpec());
		assertEquals(300, paneController.getImagePaneGeometry().getImageDimensions().x, 0);
	}

	@Test
	public void theHistogramShowsTheEditedImage() throws Exception {
		// One deadline covers both waits below.
		long timeout = System.currentTimeMillis() + 30000;
		while (shownHistogram == null) {
			assertTrue("no histogram", System.currentTimeMillis() < timeout);
			spin();
		}
		// Every pixel of the 300x200 image is counted: 60000.
		assertEquals(300 * 200, shownHistogram.getTotalPixels());
		assertEquals(0, shownHistogram.getRedArray()[255]);
		ImageAdjustmentsParameter exposed = new ImageAdjustmentsParameter();
		exposed.setExposure(3);
		// Exposure 3 is expected to push the brighter columns to the top red bin; the loop waits
		// until at least 6000 pixels, 300 * 20, land there.
		editor.adjustmentsChanged("org.melleno.imaging.adjustment.exposure.Exposure", "Exposure", exposed);
		// the brighter part of the grey ramp clips
		while (shownHistogram.getRedArray()[255] < 300 * 20) {
			assertTrue("no histogram of the exposed image", System.currentTimeMillis() < timeout);
			spin();
		}
	}

	@Test
	public void aLevelDragTiltsTheCropAndEnterInThePaneAppliesIt() throws Exception {
		editor.completeModeAndSwitchTo(EditTool.CropLevel);
		ImageEditorCoordinateMapper mapper = editor.getCoordinateMapper();
		// A selection from (100, 50) to (200, 150), centred at (150, 100).
		drag(paneController.getInputHandler(), mapper.mapOriginalImageToPane(new Point2D.Double(100, 50)),
				mapper.mapOriginalImageToPane(new Point2D.Double(200, 150)));
		// dragged beside the selection, it turns around its centre
		drag(paneController.getInputHandler(), mapper.mapOriginalImageToPane(new Point2D.Double(260, 100)),
				mapper.mapOriginalImageToPane(new Point2D.Double(260, 110)));
		double angle = editor.getWorkingImageSpec().getCropBounds().getAngle();
		// The tilt only needs to be clearly non-zero.
		assertTrue(String.valueOf(angle), Math.abs(angle) > 0.05);

		// Enter, as SWT hands it to the pane's embedding composite
		Event enter = new Event();
		enter.character = SWT.CR;
		enter.time = (int) System.currentTimeMillis(); // the handlers skip a key press of a time they have seen
		((Composite) shell.getChildren()[0]).getChildren()[0].notifyListeners(SWT.KeyDown, enter);
		// No deadline here: events are pumped until applying the crop returns the editor to no
		// tool.
		while (editor.getCurrentMode() != NoToolMode.getInstance()) {
			spin();
		}
		assertEquals(angle, storedSpec().getCropBounds().getAngle(), 1e-9);
		// The applied crop became an undoable edit.
		assertTrue(editor.getUndoManager().canUndo());
	}

	@Test
	public void theCloneAndBurnDodgeBrushesPaintStrokesIntoTheSpec() throws Exception {
		ImageEditorCoordinateMapper mapper = editor.getCoordinateMapper();
		// The mapper was taken before switching tools and is used for both brushes.
		editor.completeModeAndSwitchTo(EditTool.CloneBrush);
		IImagePaneInputHandler input = paneController.getInputHandler();
		// Ctrl+click sets the source
		input.mousePressed(mouse(paneController.getImagePaneControlsOverlay(), MouseEvent.MOUSE_PRESSED,
				mapper.mapOriginalImageToPane(new Point2D.Double(50, 50)), 1, MouseEvent.BUTTON1, InputEvent.CTRL_MASK));
		// Source at (50, 50) and stroke start at (150, 100) give the expected offsets of -100 and
		// -50.
		drag(input, mapper.mapOriginalImageToPane(new Point2D.Double(150, 100)), mapper.mapOriginalImageToPane(new Point2D.Double(200, 100)));
		// Switching tools completes clone mode first.
		editor.completeModeAndSwitchTo(EditTool.BurnDodgeBrush);
		drag(paneController.getInputHandler(), mapper.mapOriginalImageToPane(new Point2D.Double(150, 150)),
				mapper.mapOriginalImageToPane(new Point2D.Double(250, 150)));

		// Read right after the burn and dodge drag with no further tool switch, so both strokes
		// must already be stored.
		List<BrushStroke> strokes = storedSpec().getBrushStrokes();
		assertEquals(2, strokes.size());
		assertTrue(strokes.get(0).isCloning());
		assertEquals(-100, strokes.get(0).getSourceOffsetX(), 2);
		assertEquals(-50, strokes.get(0).getSourceOffsetY(), 2);
		assertFalse(strokes.get(1).isCloning());
		assertEquals(1.0, strokes.get(1).getExposure(), 0);
	}

	private IImageSpec storedSpec() {
		// Loaded in a fresh transaction, so it shows what the editor persisted rather than its
		// in-memory spec.
		return core.getModel().doInTransaction(new ITransactionalWorkTyped<IImageSpec>() {
			public IImageSpec doInTransaction(IModel model) {
				return model.getImageManager().findImage(handle).loadImageSpec();
			}
		});
	}

	/** Waits for a thumbnail of the image whose mean brightness is above the given one, and returns it. */
	private double waitForThumbnailBrighterThan(double brightness) {
		long timeout = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < timeout) {
			// Consumes one notification for this image; a thumbnail that is not an
			// ActualThumbnailImage or not bright enough is dropped and the loop waits for the next
			// one.
			if (thumbnailsMade.remove(handle)) {
				// The current thumbnail is fetched from the provider; the notification itself
				// carries only the handle.
				IThumbnailImage thumbnail = core.getThumbnailProvider().getThumbnailImage(handle);
				if (thumbnail instanceof ActualThumbnailImage) {
					double mean = meanBrightness(((ActualThumbnailImage) thumbnail).getImage().getImageData());
					((ActualThumbnailImage) thumbnail).getImage().dispose();
					if (mean > brightness) {
						// Returns the first mean above the threshold, which the caller can use as
						// the next threshold.
						return mean;
					}
				}
			}
			spin();
		}
		// Reached after 30 seconds without a brighter thumbnail.
		throw new AssertionError("no thumbnail brighter than " + brightness);
	}

	private static double meanBrightness(ImageData data) {
		double sum = 0;
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				// The palette resolves both direct and indexed pixel values to RGB.
				org.eclipse.swt.graphics.RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				sum += rgb.red + rgb.green + rgb.blue;
			}
		}
		// Average of all channels over all pixels, 0 to 255: a pixel (40, 40, 215) adds 295, a
		// mean of about 98.3 on its own.
		return sum / (3.0 * data.width * data.height);
	}

	/**
	 * A primary button drag in the image pane, as AWT reports it to the mode's input handler on X11: the release
	 * after a drag has no click count.
	 */
	private static void drag(IImagePaneInputHandler input, Point2D.Double from, Point2D.Double to) {
		// Events are sourced from the controls overlay, the component the pane's handlers receive
		// input on.
		Component pane = paneController.getImagePaneControlsOverlay();
		input.mousePressed(mouse(pane, MouseEvent.MOUSE_PRESSED, from, 1, MouseEvent.BUTTON1, 0));
		// A single drag event jumps straight to the target; no intermediate positions are sent.
		input.mouseDragged(mouse(pane, MouseEvent.MOUSE_DRAGGED, to, 0, MouseEvent.NOBUTTON, 0));
		input.mouseReleased(mouse(pane, MouseEvent.MOUSE_RELEASED, to, 0, MouseEvent.BUTTON1, 0));
	}

	private static MouseEvent mouse(Component source, int id, Point2D.Double point, int clickCount, int button, int modifiers) {
		// BUTTON1_MASK is added to every event, so the drag carries the held primary button even
		// though its button is NOBUTTON; rounding to whole pane pixels is why the tests allow a
		// tolerance of 1 to 2 image pixels.
		return new MouseEvent(source, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK | modifiers,
				(int) Math.round(point.x), (int) Math.round(point.y), clickCount, false, button);
	}

	private static void spin() {
		// readAndDispatch returns false when no event was pending; the short sleep then keeps
		// polling loops from spinning hot.
		if (!display.readAndDispatch()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the interruption is not lost.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * 003's PGCoreTestBase run by hand, once: PGBootstrap and PGCore outside OSGi on a database in a temporary folder,
	 * with the programs of bundles 004-006 (images are loaded through them) and 003's Hibernate mappings.
	 */
	private static class StartedCore extends PGCoreTestBase {

		/**
		 * Starts the bootstrap, calls useJhead and then starts and returns the core that
		 * startEditor keeps.
		 */
		PGCore start() throws Exception {
			startBootstrap();
			useJhead();
			return startCore();
		}
	}
}
