/*
 * Drives a real ThumbnailPartToolkit with SWT events fired straight at its widgets and reads back
 * the handler's selection. The setup replaces the core with null-returning proxies and swaps in a
 * plain composite manager with three columns. It also stubs the context menu, image opening and
 * selection publishing, so only the selection logic runs for real. Each test fires clicks or keys
 * in sequence and checks the active image and the sorted selected set after each step.
 */
package org.melleno.client.ui.infrastructure.thumbnailpart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.content.IGalleryContentChangeListener;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.IThumbnailProvider;
import org.melleno.client.model.thumbnail.ThumbnailLoadScenarioType;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelectionSyncParticipant;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelectionProcessor;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.ThumbnailPartSelectionSync;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.ThumbnailWidget;

/**
 * Mouse and keyboard events on real thumbnail widgets (needs an X display, e.g. Xvfb) go through the part's
 * ThumbnailPartSelectionHandler and give its selection. The gallery has six images in three columns.
 */
public class ThumbnailPartSelectionHandlerTest {

	private Shell shell;

	/**
	 * Names sort in index order, so assertSelection can compare against indices sorted by name.
	 */
	private final Image[] images = { new Image("a"), new Image("b"), new Image("c"), new Image("d"), new Image("e"),
			new Image("f") };

	private ThumbnailPartToolkit toolkit;

	/**
	 * Filled in the setup so that widgets[i] shows images[i].
	 */
	private ThumbnailWidget[] widgets = new ThumbnailWidget[images.length];

	/**
	 * Stays null until Enter reaches openImage, which stores the handle here instead of opening
	 * it.
	 */
	private IImageHandle opened;

	@Before
	public void createThumbnailPart() {
		// Each model or thumbnail provider call returns null, so no images are loaded.
		PGCore core = new PGCore() {
			@Override
			public IModel getModel() {
				return nothing(IModel.class);
			}

			@Override
			public IThumbnailProvider getThumbnailProvider() {
				return nothing(IThumbnailProvider.class);
			}
		};
		// Installs this core as the static instance, so code that looks the core up statically
		// reaches these stubs.
		core.createInnerTestHelper().resetStaticCoreInstance(core);

		shell = new Shell(Display.getDefault());
		toolkit = new ThumbnailPartToolkit(shell, null, new Content(images)) {
			@Override
			protected ThumbnailCompositeManager createCompositeManager(Composite parent) {
				return new CompositeManager(this, parent);
			}

			@Override
			protected ThumbnailWidgetManager createWidgetManager() {
				return new ThumbnailWidgetManager(this, ThumbnailLoadScenarioType.LibraryGallery) {
					@Override
					protected ThumbnailWidgetFactory createThumbnailWidgetFactory() {
						return new ThumbnailWidgetFactory(toolkit) {
							@Override
							protected void populateContextMenu(MenuManager contextMenu) {
							}
						};
					}
				};
			}

			@Override
			protected ThumbnailPartSelectionHandler createSelectionHandler(IWorkbenchPart workbenchPart) {
				return new ThumbnailPartSelectionHandler(this, workbenchPart) {
					@Override
					protected ThumbnailPartSelectionProcessor createSelectionProcessor(
							IGalleryContentProvider contentProvider) {
						// A plain processor over the test Content, with no subclass behaviour.
						return new ThumbnailPartSelectionProcessor(contentProvider);
					}

					@Override
					protected void openImage(IImageHandle imageHandle) {
						opened = imageHandle;
					}

					/** No workbench runs here to pass the selection on to the part's listeners. */
					@Override
					public void setSelection(ISelection selection) {
						// currentSelection is the handler's own field, which getSelection reads
						// back in assertSelection.
						currentSelection = (IThumbnailPartSelection) selection;
					}
				};
			}
		};
		// The calls below go through the selection handler, composite manager and widget manager
		// that the toolkit holds once init has run.
		toolkit.init();
		// key() fires its events on this same composite, so the keyboard tests rely on this
		// listener.
		toolkit.getSelectionHandler().hookStationaryCompositeKeyListener(toolkit.getCompositeManager().contentComposite);
		// Widgets are created in image order; with three columns, index 4 is row 1, column 1.
		for (int i = 0; i < images.length; i++) {
			widgets[i] = toolkit.getWidgetManager().createThumbnailWidget(toolkit.getCompositeManager().contentComposite);
			widgets[i].setImageHandle(images[i]);
		}
	}

	@After
	public void disposeThumbnailPart() {
		// The toolkit is disposed before the shell that holds its composites.
		toolkit.dispose();
		shell.dispose();
	}

	@Test
	public void clickSelectsTheClickedImageOnly() {
		click(1, 0);
		click(4, 0);

		assertSelection(4, 4);
	}

	@Test
	public void shiftClickSelectsTheRangeFromTheAnchor() {
		// Shift-click 4 extends from the anchor 1 to give {1..4}; shift-click 0 then gives {0,1},
		// because the anchor is still 1.
		click(1, 0);
		click(4, SWT.SHIFT);
		assertSelection(4, 1, 2, 3, 4);

		// The range end moves, its other end stays.
		click(0, SWT.SHIFT);
		assertSelection(0, 0, 1);
	}

	@Test
	public void ctrlClickTogglesTheImage() {
		// Ctrl-click 3 adds to {1} and gives {1,3}; ctrl-click 1 then removes 1 but still makes it
		// active, leaving {3} with 1 active.
		click(1, 0);
		click(3, SWT.CTRL);
		assertSelection(3, 1, 3);

		click(1, SWT.CTRL);
		assertSelection(1, 3);

		// Enter opens the active image only while it is selected.
		key('\r', 0, 0);
		assertNull(opened);
	}

	@Test
	public void rightClickOnASelectedImageKeepsTheSelection() {
		click(1, 0);
		click(3, SWT.SHIFT);

		// Button 3 on image 2, which is inside {1,2,3}, only moves the active image; the plain
		// left click that follows collapses the selection to image 2.
		mouse(SWT.MouseDown, 2, 3, 0);
		mouse(SWT.MouseUp, 2, 3, 0);
		assertSelection(2, 1, 2, 3);

		click(2, 0);
		assertSelection(2, 2);
	}

	@Test
	public void shiftArrowDownExtendsTheSelectionByARow() {
		click(1, 0);

		// With three columns, arrow down from 1 lands on 4, and shift fills in {1..4}.
		key('\0', SWT.ARROW_DOWN, SWT.SHIFT);
		assertSelection(4, 1, 2, 3, 4);

		// An arrow without modifiers moves to 3 and selects it alone, so the Enter that follows
		// opens images[3].
		key('\0', SWT.ARROW_LEFT, 0);
		assertSelection(3, 3);

		key('\r', 0, 0);
		assertEquals(images[3], opened);
	}

	/** In the viewer, the display filter hands the strip's arrows to the viewer (doit false), which the strip follows. */
	@Test
	public void anArrowTheDisplayFilterConsumedLeavesTheSelection() {
		click(1, 0);
		// Only keyCode and doit are set; the assertion shows that image 1 stays active and alone.
		Event event = new Event();
		event.keyCode = SWT.ARROW_RIGHT;
		event.doit = false;
		toolkit.getCompositeManager().contentComposite.notifyListeners(SWT.KeyDown, event);
		assertSelection(1, 1);
	}

	@Test
	public void aSelectionChangeIsPassedToTheOtherParticipants() {
		// Stands in for a second part; it records what the sync hands it.
		Participant browser = new Participant();
		ThumbnailPartSelectionSync sync = new ThumbnailPartSelectionSync();
		sync.registerParticipant(browser);
		sync.registerParticipant(toolkit.getSelectionHandler());
		toolkit.getSelectionHandler().registerSelectionSync(sync);

		// The click changes the handler's selection, and the handler reports it to the sync, which
		// passes it to every other participant.
		click(2, 0);

		assertEquals(toolkit.getSelectionHandler().getSelection(), browser.synced);
	}

	private void click(int index, int stateMask) {
		// Button 1 down and up; stateMask carries SHIFT or CTRL.
		mouse(SWT.MouseDown, index, 1, stateMask);
		mouse(SWT.MouseUp, index, 1, stateMask);
	}

	private void mouse(int type, int index, int button, int stateMask) {
		Event event = new Event();
		event.button = button;
		event.stateMask = stateMask;
		// Fired straight on the widget, without going through the display's event queue.
		widgets[index].notifyListeners(type, event);
	}

	private void key(char character, int keyCode, int stateMask) {
		Event event = new Event();
		event.character = character;
		event.keyCode = keyCode;
		event.stateMask = stateMask;
		// Keys go to the content composite, where setup hooked the key listener.
		toolkit.getCompositeManager().contentComposite.notifyListeners(SWT.KeyDown, event);
	}

	/**
	 * The selected indices must be given in ascending order, because the actual handles are sorted
	 * by name before comparing.
	 */
	private void assertSelection(int active, int... selected) {
		IThumbnailPartSelection selection = toolkit.getSelectionHandler().getSelection();
		assertEquals(images[active], selection.getActive());
		IImageHandle[] expected = new IImageHandle[selected.length];
		for (int i = 0; i < selected.length; i++) {
			expected[i] = images[selected[i]];
		}
		IImageHandle[] actual = selection.toArrayTyped();
		Arrays.sort(actual, (IImageHandle x, IImageHandle y) -> x.getName().compareTo(y.getName()));
		assertArrayEquals(expected, actual);
	}

	@SuppressWarnings("unchecked")
	private static <T> T nothing(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return null;
			}
		});
	}

	/**
	 * Equality is Object identity, so each handle equals only itself.
	 */
	private static class Image implements IImageHandle {
		private final String name;

		Image(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/** The gallery content: a fixed list of images. */
	private static class Content implements IGalleryContentProvider {
		private final List<IImageHandle> images;

		Content(IImageHandle[] images) {
			// The list is a copy, so later changes to the array passed in do not reach it.
			this.images = new ArrayList<IImageHandle>(Arrays.asList(images));
		}

		public void init() {
		}

		public void dispose() {
		}

		public boolean isDisposed() {
			return false;
		}

		public int getNumImages() {
			return images.size();
		}

		public IImageHandle getImageHandle(int imageIndex) {
			return images.get(imageIndex);
		}

		public IImageHandle[] getImageHandles() {
			return images.toArray(new IImageHandle[images.size()]);
		}

		public int getImageIndex(IImageHandle imageHandle) {
			return images.indexOf(imageHandle);
		}

		/**
		 * Wraps around the ends: from 1 with -3 steps over six images gives (1-3+6)%6 = 4; the
		 * result stays in range when steps is at least minus the image count.
		 */
		public int getImageIndex(int fromIndex, int steps) {
			return (fromIndex + steps + images.size()) % images.size();
		}

		public boolean isEmpty() {
			return images.isEmpty();
		}

		/**
		 * Listeners are dropped because the content never changes.
		 */
		public void addContentChangeListener(IGalleryContentChangeListener listener) {
		}

		public void removeContentChangeListener(IGalleryContentChangeListener listener) {
		}
	}

	/** The composites without the virtual thumbnail composite: three columns, nothing to scroll. */
	private static class CompositeManager extends ThumbnailCompositeManager {
		CompositeManager(ThumbnailPartToolkit toolkit, Composite parent) {
			super(toolkit, parent);
		}

		@Override
		protected void createComposites(Composite parent) {
			// Only the content composite is built, directly on the parent, with no scrolling
			// composite around it.
			contentComposite = new Composite(parent, SWT.NONE);
		}

		@Override
		protected RowLayout getContentCompositeLayout() {
			return new RowLayout();
		}

		@Override
		public int getNumColumns() {
			return 3;
		}

		@Override
		public void showActiveWidget() {
		}
	}

	private static class Participant implements IThumbnailPartSelectionSyncParticipant {
		/**
		 * getSelection returns the last selection pushed in, and null before any.
		 */
		IThumbnailPartSelection synced;

		public void registerSelectionSync(ThumbnailPartSelectionSync sync) {
		}

		public IThumbnailPartSelection getSelection() {
			return synced;
		}

		public void syncSelectionTo(IThumbnailPartSelection selection) {
			synced = selection;
		}
	}
}
