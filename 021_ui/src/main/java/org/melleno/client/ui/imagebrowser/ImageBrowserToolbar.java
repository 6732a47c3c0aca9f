/*
 * Builds the single-row toolbar shown above the image browser and turns its clicks into calls on
 * the image browser controller. The constructor creates eleven child widgets in a fixed
 * left-to-right order, and the grid layout has exactly that many columns, so they all sit in one
 * row. From left to right they are the grid/image toggle, the zoom buttons, the fit/actual-size
 * buttons, an invisible stretching spacer, the star rating, the position readout and the
 * previous/next buttons, with fixed-width separators in between. One selection listener factory is
 * shared by all four button pairs. It tells the pairs apart by which widget fired the event. The
 * two public update methods run the other way: they push the controller's state back into the
 * rating and position widgets.
 */
package org.melleno.client.ui.imagebrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.melleno.client.model.image.ImageRating;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.infrastructure.widgets.MultiButtonWidget;
import org.melleno.client.ui.infrastructure.widgets.PreciseWidthSeparator;
import org.melleno.client.ui.infrastructure.widgets.rating.RatingControl;
import org.melleno.client.ui.library.LibraryController;

public class ImageBrowserToolbar extends BorderedComposite {
	/**
	 * Must equal the number of widgets the constructor adds with this toolbar as parent, which is
	 * currently eleven. If another widget is added without raising this, GridLayout wraps the
	 * extra control onto a second row.
	 */
	private static final int LAYOUT_COLUMNS = 11;

	/**
	 * Kept so the button handlers can give keyboard focus back to the view after zooming or moving
	 * between images.
	 */
	ImageBrowserView imageBrowserView;

	/**
	 * An SWT Color holds a native resource that is not freed by garbage collection. This toolbar
	 * creates it, owns it and releases it in dispose.
	 */
	private Color backgroundColor;

	/**
	 * These four fields are package-private and are assigned exactly once in the constructor. The
	 * shared listener compares event.widget against them by reference, so replacing one after
	 * construction would stop its clicks from being recognised.
	 */
	MultiButtonWidget gridViewButton;
	MultiButtonWidget zoomButtons;
	MultiButtonWidget zoomFitButton;
	MultiButtonWidget prevNextButtons;

	/**
	 * The listener added in the constructor reads the star count from this control whenever it
	 * reports a Modify event.
	 */
	RatingControl ratingControl;

	/**
	 * Written only through updateContentProviderPosition, which forwards an index and an item
	 * count to it.
	 */
	private ContentProviderPositionWidget positionWidget;

	public ImageBrowserToolbar(ImageBrowserView imageBrowserView, Composite parent) {
		super(parent, SWT.NONE, 1, null);
		this.imageBrowserView = imageBrowserView;
		// The same grey shade is used for each of the three channels, so the colour is a neutral
		// light grey. The toolbar applies it to itself only; its children are not recoloured here.
		backgroundColor = new Color(getDisplay(), new RGB(235, 235, 235));

		// The false argument lets columns take different widths, which is what allows the fixed
		// separators and the stretching spacer to coexist in one row.
		GridLayout layout = new GridLayout(LAYOUT_COLUMNS, false);
		// With zero horizontal spacing the widgets sit directly against each other, so every
		// visible gap comes from a separator's width: 34 after the grid toggle, 12 between the
		// zoom pairs, 32 after the rating and 10 before previous/next.
		layout.horizontalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginRight = 0;
		layout.marginLeft = 0;
		// GridLayout adds marginHeight to marginTop and marginBottom. With marginHeight at 0, the
		// row therefore gets exactly 3 pixels above and 2 below.
		layout.marginTop = 3;
		layout.marginBottom = 2;

		setLayout(layout);
		setBackground(backgroundColor);

		{
			/*
			 * "View and dismiss" functionality
			 */
			MultiButtonWidget.Spec spec = new MultiButtonWidget.Spec();
			// The numButtons value has to agree with the lengths of the image and tooltip arrays
			// below. The listener's detail values 0 and 1 follow this same order, so index 0 is
			// always the first entry of each array.
			spec.numButtons = 2;
			spec.unpressedImages = new Image[] {
					IconFactory.getInstance().createImage("/gridimagewidget/grid.unpressed.png"),
					IconFactory.getInstance().createImage("/gridimagewidget/image.pressed.png")};
			spec.pressedImages = new Image[] {
					IconFactory.getInstance().createImage("/gridimagewidget/grid.pressed.png"),
					IconFactory.getInstance().createImage("/gridimagewidget/image.pressed.png")};
			spec.unpressedSeparatorImage =
				IconFactory.getInstance().createImage("/gridimagewidget/separator.unpressed.png");
			spec.pressedSeparatorImage =
				IconFactory.getInstance().createImage("/gridimagewidget/separator.unpressed.png");
			spec.tooltipTexts = new String[]{ "Return to thumbnail grid view", "View image" };

			// The widget is built from the spec at construction, so the spec must be completely
			// filled in before this call.
			gridViewButton = new MultiButtonWidget(this, spec);
			// Each button pair gets its own listener instance from the factory, but every instance
			// dispatches on event.widget, so any of them would handle any pair.
			gridViewButton.addSelectionListener(createSelectionListener());
		}

		new PreciseWidthSeparator(this, 34);

		{
			/*
			 * Zoom out/in buttons
			 */
			MultiButtonWidget.Spec spec = new MultiButtonWidget.Spec();
			spec.numButtons = 2;
			spec.unpressedImages = new Image[] {
					IconFactory.getInstance().createImage("/zoomwidget/zoom-out.unpressed.png"),
					IconFactory.getInstance().createImage("/zoomwidget/zoom-in.unpressed.png")};
			spec.pressedImages = new Image[] {
					IconFactory.getInstance().createImage("/zoomwidget/zoom-out.pressed.png"),
					IconFactory.getInstance().createImage("/zoomwidget/zoom-in.pressed.png")};
			spec.unpressedSeparatorImage =
				IconFactory.getInstance().createImage("/zoomwidget/separator.unpressed.png");
			spec.pressedSeparatorImage =
				IconFactory.getInstance().createImage("/zoomwidget/separator.unpressed.png");
			spec.tooltipTexts = new String[]{ "Zoom out", "Zoom in" };

			zoomButtons = new MultiButtonWidget(this, spec);
			zoomButtons.addSelectionListener(createSelectionListener());
		}

		new PreciseWidthSeparator(this, 12);

		{
			/*
			 * Zoom-to-fit and actual pixels buttons
			 */
			MultiButtonWidget.Spec spec = new MultiButtonWidget.Spec();
			spec.numButtons = 2;
			spec.unpressedImages = new Image[] {
					IconFactory.getInstance().createImage("/zoomwidget/zoom-fit.unpressed.png"),
					IconFactory.getInstance().createImage("/zoomwidget/zoom-100.unpressed.png")
			};
			spec.pressedImages = new Image[] {
					IconFactory.getInstance().createImage("/zoomwidget/zoom-fit.pressed.png"),
					IconFactory.getInstance().createImage("/zoomwidget/zoom-100.pressed.png")
			};
			spec.unpressedSeparatorImage =
				IconFactory.getInstance().createImage("/zoomwidget/separator.unpressed.png");
			spec.pressedSeparatorImage =
				IconFactory.getInstance().createImage("/zoomwidget/separator.unpressed.png");
			spec.tooltipTexts = new String[]{ "Fit to window", "Zoom to actual pixels" };

			zoomFitButton = new MultiButtonWidget(this, spec);
			zoomFitButton.addSelectionListener(createSelectionListener());
		}

		/*
		 * Spacer
		 */
		{
			// The label only reserves space and draws nothing. Hiding it does not remove its grid
			// cell, because GridData.exclude stays false.
			Label spacer = new Label(this, SWT.NONE);
			spacer.setVisible(false);
			GridData gridData = new GridData();
			// This is the only cell that grabs excess width. Any extra width therefore goes here,
			// which pushes the rating, position and previous/next controls to the right edge while
			// the zoom groups stay on the left.
			gridData.grabExcessHorizontalSpace = true;
			spacer.setLayoutData(gridData);
		}

		/*
		 * Rating control
		 */
		{
			ratingControl = new RatingControl(this, SWT.NONE);
			// Modify is treated as "the user changed the rating". The star count is converted to
			// an ImageRating and sent to the controller.
			ratingControl.addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event event) {
					// If fromId returns null, the star count has no matching rating. In that case
					// the change is dropped and the controller is not called.
					ImageRating imageRating = ImageRating.fromId(ratingControl.getNumStarsSelected());
					if (imageRating != null) {
						getController().setImageRating(imageRating);
					}
				}
			});
		}

		new PreciseWidthSeparator(this, 32);

		// Added after the rating separator and before the previous/next separator, so it lands in
		// the ninth column.
		positionWidget = new ContentProviderPositionWidget(this);

		new PreciseWidthSeparator(this, 10);

		{
			/*
			 * Previous/Next image buttons
			 */
			MultiButtonWidget.Spec spec = new MultiButtonWidget.Spec();
			spec.numButtons = 2;
			spec.unpressedImages = new Image[] {
					IconFactory.getInstance().createImage("/prevnextwidget/previmage.unpressed.png"),
					IconFactory.getInstance().createImage("/prevnextwidget/nextimage.unpressed.png")};
			spec.pressedImages = new Image[] {
					IconFactory.getInstance().createImage("/prevnextwidget/previmage.pressed.png"),
					IconFactory.getInstance().createImage("/prevnextwidget/nextimage.pressed.png")};
			spec.unpressedSeparatorImage =
				IconFactory.getInstance().createImage("/prevnextwidget/separator.unpressed.png");
			spec.pressedSeparatorImage =
				IconFactory.getInstance().createImage("/prevnextwidget/separator.unpressed.png");
			spec.tooltipTexts = new String[]{ "Previous image", "Next image" };

			// This is the eleventh and last widget, which fills the final column of the row.
			prevNextButtons = new MultiButtonWidget(this, spec);
			prevNextButtons.addSelectionListener(createSelectionListener());
		}

	}

	/**
	 * Initializes the toolbar widgets.
	 */
	private void initWidgets() {

		/*
		 * "View and dismiss" functionality
		 */
		{
			MultiButtonWidget.Spec spec = new MultiButtonWidget.Spec();
			spec.numButtons = 2;
			spec.unpressedImages = new Image[] {
					IconFactory.getInstance().createImage("/gridimagewidget/grid.unpressed.png"),
					IconFactory.getInstance().createImage("/gridimagewidget/image.pressed.png")};
			spec.pressedImages = new Image[] {
					IconFactory.getInstance().createImage("/gridimagewidget/grid.pressed.png"),
					IconFactory.getInstance().createImage("/gridimagewidget/image.pressed.png")};
			spec.unpressedSeparatorImage =
				IconFactory.getInstance().createImage("/gridimagewidget/separator.unpressed.png");
			spec.pressedSeparatorImage =
				IconFactory.getInstance().createImage("/gridimagewidget/separator.unpressed.png");
			spec.tooltipTexts = new String[] { "Return to thumbnail grid view", "View image" };

			gridViewButton = new MultiButtonWidget(this, spec);
			gridViewButton.addSelectionListener(createSelectionListener());
		}

		new PreciseWidthSeparator(this, 34);

		/*
		 * Zoom out/in buttons
		 */
		{
			MultiButtonWidget.Spec spec = new MultiButtonWidget.Spec();
			spec.numButtons = 2;
			spec.unpressedImages = new Image[] {
					IconFactory.getInstance().createImage("/zoomwidget/zoom-out.unpressed.png"),
					IconFactory.getInstance().createImage("/zoomwidget/zoom-in.unpressed.png")};
			spec.pressedImages = new Image[] {
					IconFactory.getInstance().createImage("/zoomwidget/zoom-out.pressed.png"),
					IconFactory.getInstance().createImage("/zoomwidget/zoom-in.pressed.png")};
			spec.unpressedSeparatorImage =
				IconFactory.getInstance().createImage("/zoomwidget/separator.unpressed.png");
			spec.pressedSeparatorImage =
				IconFactory.getInstance().createImage("/zoomwidget/separator.unpressed.png");
			spec.tooltipTexts = new String[] { "Zoom out", "Zoom in" };

			zoomButtons = new MultiButtonWidget(this, spec);
			zoomButtons.addSelectionListener(createSelectionListener());
		}

		new PreciseWidthSeparator(this, 12);

		/*
		 * Zoom-to-fit and actual pixels buttons
		 */
		{
			MultiButtonWidget.Spec spec = new MultiButtonWidget.Spec();
			spec.numButtons = 2;
			spec.unpressedImages = new Image[] {
					IconFactory.getInstance().createImage("/zoomwidget/zoom-fit.unpressed.png"),
					IconFactory.getInstance().createImage("/zoomwidget/zoom-100.unpressed.png")
			};
			spec.pressedImages = new Image[] {
					IconFactory.getInstance().createImage("/zoomwidget/zoom-fit.pressed.png"),
					IconFactory.getInstance().createImage("/zoomwidget/zoom-100.pressed.png")
			};
			spec.unpressedSeparatorImage =
				IconFactory.getInstance().createImage("/zoomwidget/separator.unpressed.png");
			spec.pressedSeparatorImage =
				IconFactory.getInstance().createImage("/zoomwidget/separator.unpressed.png");
			spec.tooltipTexts = new String[] { "Fit to window", "Zoom to actual pixels" };

			zoomFitButton = new MultiButtonWidget(this, spec);
			zoomFitButton.addSelectionListener(createSelectionListener());
		}

		/*
		 * Spacer
		 */
		{
			Label spacer = new Label(this, SWT.NONE);
			spacer.setVisible(false);
			GridData gridData = new GridData();
			gridData.grabExcessHorizontalSpace = true;
			spacer.setLayoutData(gridData);
		}

		/*
		 * Rating control
		 */
		{
			ratingControl = new RatingControl(this, SWT.NONE);
			ratingControl.addListener(SWT.Modify, new Listener() {
				public void handleEvent(Event event) {
					ImageRating imageRating = ImageRating.fromId(ratingControl.getNumStarsSelected());
					if (imageRating != null) {
						getController().setImageRating(imageRating);
					}
				}
			});
		}

		new PreciseWidthSeparator(this, 32);

		positionWidget = new ContentProviderPositionWidget(this);

		new PreciseWidthSeparator(this, 10);

		/*
		 * Previous/Next image buttons
		 */
		{
			MultiButtonWidget.Spec spec = new MultiButtonWidget.Spec();
			spec.numButtons = 2;
			spec.unpressedImages = new Image[] {
					IconFactory.getInstance().createImage("/prevnextwidget/previmage.unpressed.png"),
					IconFactory.getInstance().createImage("/prevnextwidget/nextimage.unpressed.png")};
			spec.pressedImages = new Image[] {
					IconFactory.getInstance().createImage("/prevnextwidget/previmage.pressed.png"),
					IconFactory.getInstance().createImage("/prevnextwidget/nextimage.pressed.png")};
			spec.unpressedSeparatorImage =
				IconFactory.getInstance().createImage("/prevnextwidget/separator.unpressed.png");
			spec.pressedSeparatorImage =
				IconFactory.getInstance().createImage("/prevnextwidget/separator.unpressed.png");
			spec.tooltipTexts = new String[] { "Previous image", "Next image" };

			prevNextButtons = new MultiButtonWidget(this, spec);
			prevNextButtons.addSelectionListener(createSelectionListener());
		}

	}

	/**
	 * "View and dismiss" functionality
	 */
	private void createGridButton() {
		MultiButtonWidget.Spec spec = new MultiButtonWidget.Spec();
		spec.numButtons = 2;
		spec.unpressedImages = new Image[] {
				IconFactory.getInstance().createImage("/gridimagewidget/grid.unpressed.png"),
				IconFactory.getInstance().createImage("/gridimagewidget/image.pressed.png"),
		};
		spec.pressedImages = new Image[] {
				IconFactory.getInstance().createImage("/gridimagewidget/grid.pressed.png"),
				IconFactory.getInstance().createImage("/gridimagewidget/image.pressed.png"),
		};
		spec.unpressedSeparatorImage =
			IconFactory.getInstance().createImage("/gridimagewidget/separator.unpressed.png");
		spec.pressedSeparatorImage =
			IconFactory.getInstance().createImage("/gridimagewidget/separator.unpressed.png");
		spec.tooltipTexts = new String[] { "Return to thumbnail grid view", "View image" };

		gridViewButton = new MultiButtonWidget(this, spec);
		gridViewButton.addSelectionListener(createSelectionListener());
	}

	private void createZoomButtons() {
		MultiButtonWidget.Spec spec = new MultiButtonWidget.Spec();
		spec.numButtons = 2;
		spec.unpressedImages = new Image[] {
			IconFactory.getInstance().createImage("/zoomwidget/zoom-out.unpressed.png"),
			IconFactory.getInstance().createImage("/zoomwidget/zoom-in.unpressed.png")
		};
		spec.pressedImages = new Image[] {
			IconFactory.getInstance().createImage("/zoomwidget/zoom-out.pressed.png"),
			IconFactory.getInstance().createImage("/zoomwidget/zoom-in.pressed.png")
		};
		spec.unpressedSeparatorImage = 		IconFactory.getInstance().createImage("/zoomwidget/separator.unpressed.png");
		spec.pressedSeparatorImage = 		IconFactory.getInstance().createImage("/zoomwidget/separator.unpressed.png");
		spec.tooltipTexts = new String[] { "Zoom out", "Zoom in" };

		zoomButtons = new MultiButtonWidget(this, spec);
		zoomButtons.addSelectionListener(createSelectionListener());
	}

	private void createZoomFitButton() {
		MultiButtonWidget.Spec spec = new MultiButtonWidget.Spec();
		spec.numButtons = 2;
		spec.unpressedImages = new Image[] {
				IconFactory.getInstance().createImage("/zoomwidget/zoom-fit.unpressed.png"),
				IconFactory.getInstance().createImage("/zoomwidget/zoom-100.unpressed.png")
		};

		spec.pressedImages = new Image[] {
				IconFactory.getInstance().createImage("/zoomwidget/zoom-fit.pressed.png"),
				IconFactory.getInstance().createImage("/zoomwidget/zoom-100.pressed.png")
		};
		spec.unpressedSeparatorImage = 		IconFactory.getInstance().createImage("/zoomwidget/separator.unpressed.png");
		spec.pressedSeparatorImage = 		IconFactory.getInstance().createImage("/zoomwidget/separator.unpressed.png");

		spec.tooltipTexts = new String[] { "Fit to window", "Zoom to actual pixels" };

		zoomFitButton = new MultiButtonWidget(this, spec);
		zoomFitButton.addSelectionListener(createSelectionListener());
	}

	private void createSpacer() {
		Label spacer = new Label(this, SWT.NONE);
		spacer.setVisible(false);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		spacer.setLayoutData(gridData);
	}

	private void createRatingControl() {
		ratingControl = new RatingControl(this, SWT.NONE);

		ratingControl.addListener(SWT.Modify, new Listener() {
			public void handleEvent(Event event) {
				ImageRating imageRating = ImageRating.fromId(ratingControl.getNumStarsSelected());
				if (imageRating != null) {
					getController().setImageRating(imageRating);
				}
			}
		});

	}

	private void createPositionWidget() {
		positionWidget = new ContentProviderPositionWidget(this);
	}

	private void createPrevNextButtons() {

		MultiButtonWidget.Spec spec = new MultiButtonWidget.Spec();
		spec.numButtons = 2;
		spec.unpressedImages = new Image[] {
				IconFactory.getInstance().createImage("/prevnextwidget/previmage.unpressed.png"),
				IconFactory.getInstance().createImage("/prevnextwidget/nextimage.unpressed.png")
		};
		spec.pressedImages = new Image[] {
				IconFactory.getInstance().createImage("/prevnextwidget/previmage.pressed.png"),
				IconFactory.getInstance().createImage("/prevnextwidget/nextimage.pressed.png")
		};
		spec.unpressedSeparatorImage = 		IconFactory.getInstance().createImage("/prevnextwidget/separator.unpressed.png");
		spec.pressedSeparatorImage = 		IconFactory.getInstance().createImage("/prevnextwidget/separator.unpressed.png");

		spec.tooltipTexts = new String[] { "Previous image", "Next image" };

		prevNextButtons = new MultiButtonWidget(this, spec);
		prevNextButtons.addSelectionListener(createSelectionListener());

	}

	/**
	 * The returned adapter overrides only widgetSelected. It reads event.widget to find the button
	 * pair and event.detail as the index of the pressed button within that pair.
	 */
	private SelectionListener createSelectionListener() {
		return new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				// Worked case for the zoom pair: clicking the second button gives detail 1, so the
				// controller's zoomIn is called. Detail 0 calls zoomOut. Any other value calls
				// nothing, but focus is still returned to the view.
				if (event.widget == zoomButtons) {
					switch (event.detail) {
					case 0:
						getController().zoomOut();
						break;
					case 1:
						getController().zoomIn();
						break;
					}
					// After a zoom or navigation click, focus is moved back to the browser view
					// instead of staying on the toolbar button.
					imageBrowserView.setFocus();
				}
				else if (event.widget == zoomFitButton) {
					switch (event.detail) {
					case 0:
						getController().zoomToFit();
						break;
					case 1:
						getController().zoom100Percent();
						break;
					}
					imageBrowserView.setFocus();
				}
				else if (event.widget == prevNextButtons) {
					switch (event.detail) {
					case 0:
						getController().skipToPreviousImage();
						break;
					case 1:
						getController().skipToNextImage();
						break;
					}
					imageBrowserView.setFocus();
				}
				else if (event.widget == gridViewButton) {
					switch (event.detail) {
					case 0:
						PGUI.getInstance().getMasterController().closeImageViewer();
						break;
					}
				}

			}
		};
	}

	private void skipToNextImage2() {
		getController().skipToNextImage();
	}

	private void zoomIn2() {
		getController().zoomIn();
	}

	private void setShadeBackground(int c) {
		Color color = new Color(getDisplay(), new RGB(c,c,c));
		setBackground(color);
		gridViewButton.setBackground(color);
		zoomButtons.setBackground(color);
		zoomFitButton.setBackground(color);
		ratingControl.setBackground(color);
		positionWidget.setBackground(color);
		prevNextButtons.setBackground(color);
	}

	private void zoomOut2() {
		getController().zoomOut();
	}

	private void zoomToFit2() {
		getController().zoomToFit();
	}

	private void zoom100Percent2() {
		getController().zoom100Percent();
	}

	private void skipToPreviousImage2() {
		getController().skipToPreviousImage();
	}

	/**
	 * The controller is looked up through the PGUI singleton on every call instead of being
	 * stored. Each use therefore gets whatever image browser controller the library controller
	 * holds at that moment. The method is static and package-visible, so other classes in this
	 * package can reach the controller the same way.
	 */
	static ImageBrowserController getController() {
		LibraryController libraryController = PGUI.getInstance().getLibraryController();
		ImageBrowserController imageBrowserController = libraryController.getImageBrowserController();
		return imageBrowserController;
	}

	@Override
	public void dispose() {
		// Frees the toolbar's own native colour before the composite and its children are torn
		// down. After dispose this field must not be used again.
		backgroundColor.dispose();
		super.dispose();
	}

	/**
	 * Only forwards the two values to the position widget. How they are checked and displayed is
	 * decided by ContentProviderPositionWidget.
	 */
	public void updateContentProviderPosition(int index, int numItems) {
		positionWidget.setPosition(index, numItems);
	}

	/**
	 * Maps the rating to a star count through its id, which is the inverse of the
	 * ImageRating.fromId lookup in the Modify listener. A null imageRating throws a
	 * NullPointerException here.
	 */
	public void updateImageRating(ImageRating imageRating) {
		ratingControl.setNumStarsSelected(imageRating.getId());
	}

}
