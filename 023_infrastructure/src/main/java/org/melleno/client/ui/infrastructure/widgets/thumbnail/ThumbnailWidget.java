package org.melleno.client.ui.infrastructure.widgets.thumbnail;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.ActualThumbnailImage;
import org.melleno.client.model.thumbnail.IThumbnailImage;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.melleno.client.ui.infrastructure.markers.ImageMarker;
import org.melleno.client.ui.infrastructure.util.FocusLoggerSWT;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.renderer.LoadingThumbnail;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.renderer.ScaledThumbnail;
import org.melleno.client.ui.infrastructure.widgets.thumbnail.renderer.ThumbnailRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the UI widget for thumbnail images.
 * 
 * <p>
 * Programmers should create an instance of this class and then call the various <code>set</code>
 * datamembers to set up the properties of the image. 
 */
public class ThumbnailWidget extends Composite
{
	static Logger logger = LoggerFactory.getLogger(ThumbnailWidget.class);
	private static FocusLoggerSWT focusLogger = new FocusLoggerSWT(logger, "this");
	
	/**
	 * When set, a border is drawn around the thumbnail; together with the selected flag
	 * the border is drawn thicker and in the active-and-selected color.
	 */
	boolean active = false;
	
 	boolean selected = false;
 	int rating;
	
	/**
	 * An empty array lets the marker loop in paint run zero times before setMarkers is called.
	 */
	ThumbnailWidgetMarker[] markers = new ThumbnailWidgetMarker[0];
	private IThumbnailImage image;
	/**
	 * The loading placeholder is shown until setImage supplies an actual image.
	 */
	ThumbnailRenderer renderer = new LoadingThumbnail();
	private IImageHandle imageHandle;

	/** 
	 * indicates if the following static members are initialized yet.
	 */
	private static boolean colorsInitialized;
	
	/**
	 * Background color
	 * 
	 */
	static Color backgroundColor;

	/**
	 * Active and Selected color
	 * 
	 * <p>
	 * used as the line when the active and selected flag is set.
	 */
	static Color activeSelectedColor;

	/**
	 * Shadow color
	 * 
	 * <p>
	 * Drawn behind the image as the shadow effect.
	 */
	static Color shadowColor;
	
	/**
	 * Outer shadow color
	 * 
	 * <p>
	 * Drawn as the outer line of the shadow effect.
	 */
	static Color outlineColor;
	
	/**
	 * Drawn on selected objects around the thumbnail.
	 */
	static Color selectedColor;
	
	/**
	 * Color of the dashes drawn around loading image.
	 */
	static Color dashedBorderColor;

	/**
	 * One star.
	 */
	static Image ratingStars1Image = IconFactory.getInstance().createImage("/thumbnailwidget/ratingstars/thumbnail-widget-1-star.png");

	/**
	 * Two stars.
	 */
	static Image ratingStars2Image = IconFactory.getInstance().createImage("/thumbnailwidget/ratingstars/thumbnail-widget-2-stars.png");

	/**
	 * Three stars.
	 */
	static Image ratingStars3Image = IconFactory.getInstance().createImage("/thumbnailwidget/ratingstars/thumbnail-widget-3-stars.png");

	/**
	 * Three stars, short.
	 */
	static Image ratingStars3ShortImage = IconFactory.getInstance().createImage("/thumbnailwidget/ratingstars/thumbnail-widget-3-stars-short.png");

	/**
	 * Four stars.
	 */
	static Image ratingStars4Image = IconFactory.getInstance().createImage("/thumbnailwidget/ratingstars/thumbnail-widget-4-stars.png");

	/**
	 * Four stars, short.
	 */
	static Image ratingStars4ShortImage = IconFactory.getInstance().createImage("/thumbnailwidget/ratingstars/thumbnail-widget-4-stars-short.png");

	/**
	 * Five stars.
	 */
	static Image ratingStars5Image = IconFactory.getInstance().createImage("/thumbnailwidget/ratingstars/thumbnail-widget-5-stars.png");

	/**
	 * Five stars, short.
	 */
	static Image ratingStars5ShortImage = IconFactory.getInstance().createImage("/thumbnailwidget/ratingstars/thumbnail-widget-5-stars-short.png");

	private static final int DEFAULT_SIZE = 210;
	private static final int DEFAULT_HEIGHT = 210;

	private static final int H_PADDING = 4;
	private static final int V_PADDING = 2; 

	/** default x-offset */
	private static final int DEFAULT_OFFSET_X = 0;

	/** default y-offset */
	private static final int DEFAULT_OFFSET_Y = 0;

	/** default state */
	private static final int DEFAULT_STATE = 0;

	/**
	 * Create a new instance
	 * 
	 * @param parent the parent composite
	 */
	public ThumbnailWidget(Composite parent)
	{
		this(parent, true);
	}

	/**
	 * @param parent
	 *            the parent composite 
	 * @param disposable not used
	 */
	public ThumbnailWidget(Composite parent, boolean disposable)
	{
		// With NO_BACKGROUND the system does not clear the widget, so paint must cover the whole
		// client area, which the filled off-screen image does.
		super(parent, SWT.NO_BACKGROUND | SWT.NO_FOCUS);		
				
		// The colors are static and are created with the first widget's display; every later
		// instance shares them.
		if (!colorsInitialized)
		{
			backgroundColor = new Color(getDisplay(), new RGB(103, 103, 103));
			activeSelectedColor = new Color(getDisplay(), 211, 211, 211);
			selectedColor = new Color(getDisplay(), 211, 211, 211);
			dashedBorderColor = new Color(getDisplay(), new RGB(130, 130, 130));
			shadowColor = new Color(getDisplay(), new RGB(80, 80, 80));
			outlineColor = new Color(getDisplay(), new RGB(97, 97, 97));
			colorsInitialized = true;
		}

		createToolTip();
		registerPaintListener();
		
		addFocusListener(focusLogger);
	}
	
	/**
	 * Computes and returns the size of this thumbnail widget.
	 * 
	 * <p>
	 * Without hints the default size is used; otherwise the widget is square, sized by the given hint.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		
	    // calculated the size - the thumbnail grows with the w/h HINT
	    Point result;
		if ((wHint == SWT.DEFAULT) && (hHint == SWT.DEFAULT))
		{
			result = new Point(DEFAULT_SIZE, DEFAULT_HEIGHT);
		}
		else if ((hHint != SWT.DEFAULT) && (wHint == SWT.DEFAULT))
		{
			// With only a height hint the widget is square, hHint by hHint.
			result = new Point(hHint, hHint);
		} 
		else
		{			
			// A width hint always gives a square widget and any height hint is ignored here. For
			// example, wHint 150 gives 150 x 150.
			result = new Point(wHint, (int) ((float) wHint));
		}
		
		return result;
	}
	
	/**
	 * Computes the image bounds based on the specified <code>width</code> and
	 * <code>height</code> for the bounds of this <code>ThumbnailWidget</code>.
	 * 
	 * <p>
	 * The size is asked from the current <code>ThumbnailRenderer</code>; the result is centered in the widget.
	 */
	private Rectangle computeImageBounds(int width, int height)
	{
		// available space minus padding and room for the selection border
		int availableWidth = Math.max(width - H_PADDING - 8, 0);
		// Subtracting 8 leaves room for the border, which is drawn 4 px outside the image on each
		// side. For example, a 210 px widget gives the renderer 210 - 4 - 8 = 198 px.
		int availableHeight = Math.max(height - V_PADDING - 8, 0);
		
		// calculate the renderers preferred size				
		Point preferredSize = renderer.computeSize(availableWidth, availableHeight);
		
		int actualWidth = preferredSize.x;
		int actualHeight = preferredSize.y;

		// center the content
		int leftMargin = Math.max((width - actualWidth) / 2, 0);
		// Centers the renderer's size in the widget. For example, width 210 and an image 150 wide
		// give a left margin of 30; a renderer wider than the widget is clamped to margin 0.
		int topMargin = Math.max((height - actualHeight) / 2, 0);
		
		return new Rectangle(leftMargin, topMargin, actualWidth, actualHeight);
	}
	
	
	@Override
	public void dispose()
	{

		disposeImage();
		// Clearing the reference stops disposeImage from disposing the same image again.
		image = null;

		super.dispose();
	}
	
	/**
	 * Disposes the SWT image of the current thumbnail image, if any.
	 */
	private void disposeImage() {
		if (image == null) { return; }

		
		// only actual images hold an SWT image to dispose
		if (image instanceof ActualThumbnailImage) {
			// A failed disposal is only logged, so dispose and setImage still finish.
			try {
				ActualThumbnailImage actualThumbnailImage = (ActualThumbnailImage)image;
				actualThumbnailImage.getImage().dispose();
			} catch (Exception ex) {
				logger.warn("Failed to dispose of underlying SWT Image.", ex);
			}
		}
	}
	
	/**
	 * Sets the selected state of the ThumbnailWidget.
	 * 
	 * <p>
	 * This is a view side state that determines if a border is drawn around the thumbnail.
	 * This is used for example, by the image list to signal the item has a selected state.
	 * 
	 * @post self.selected = selected
	 * 
	 * @see #isSelected()
	 */
	public void setSelected(boolean selected)
	{
		checkWidget();
		this.selected = selected;
	    redraw();
	}

	/**
	 * Retrieves the selected state of the ThumbnailWidget.
	 * 
	 * <p>
	 * Useful to determine for what state the ThumbnailWidget is to be painted in.
	 * 
	 * @return <code>true</code> if this widget is selected
	 * 
	 * @see #setSelected(boolean)
	 */
	public boolean isSelected()
	{
		return selected;
	}

	/**
	 * @throws SWTException
	 *             ... if the ThumbnailWidget has been disposed
	 */
	public void setActive(boolean active)
	{		
		checkWidget();
		this.active = active;

		redraw();
	}

	/**
	 * @return <code>true</code> if this widget is active
	 * 
	 * @see #setActive(boolean)
	 */
	public boolean izActive()
	{
		return active;
	}

	/**
	 * Creates the widget's tooltip that shows the image's name and the markers' tooltips
	 */
	private void createToolTip()
	{
		new ThumbnailWidgetToolTip(this);
	}


	/**
	 * Adds the paint listener
	 * 		
	 */
	private void registerPaintListener()
	{
		addListener(SWT.Paint, new Listener()
		{
			public void handleEvent(Event event)
			{		
				paint(event);				
			}
		});
	}

	/**
	 * Paints the thumbnail into an off-screen image and copies it onto the event's GC.
	 * 
	 * @param event the paint event
	 */
	private void paint(Event event)
	{
		try
		{
			Rectangle clientArea = getClientArea();
			// SWT rejects an image of zero width or height, so an empty client area ends in the
			// catch below and nothing is drawn.
			Image background = new Image(getDisplay(), clientArea.width, clientArea.height);
			GC gc = new GC(background);
			gc.setBackground(backgroundColor);
			gc.fillRectangle(0, 0, clientArea.width, clientArea.height);
			
			Rectangle imageBounds = computeImageBounds( clientArea.width, clientArea.height);
			int x = imageBounds.x;
			int y = imageBounds.y;
			int imageWidth = imageBounds.width;
			int imageHeight = imageBounds.height;
			
			// The shadow is drawn before the renderer so the image covers any overlap; the lines
			// sit one and two pixels outside the image edges.
			if (renderer instanceof ScaledThumbnail)
			{
				gc.setForeground(shadowColor);
				gc.drawLine(x-1,y+1,x-1,y+imageHeight-1);
				gc.drawLine(x+imageWidth,y+1,x+imageWidth,y+imageHeight-1);
				gc.drawLine(x,y+imageHeight,x+imageWidth-1,y+imageHeight);
				gc.setForeground(outlineColor);
				gc.drawPolyline(new int[] {x-2,y+2, x-2,y+imageHeight-1, x,y+imageHeight+1, x+imageWidth-1,y+imageHeight+1, x+imageWidth+1,y+imageHeight-1, x+imageWidth+1,y+2});
			}
			
			renderer.draw(gc, x, y, imageWidth, imageHeight);

			
			/**
			 * If this ThumbnailWidget is selected or active, then draw the border.
			 */
	    	if (selected || active) { 
	    		// initial is the common background container color
				Color color = backgroundColor;
	    		/*
	    		 * reassign the value of color depending on active and selected
	    		 */
				if (active && selected) {
					// The thicker 3 px line is used only when both flags are set; active alone
					// keeps the background color.
					color = activeSelectedColor;
					gc.setLineWidth(3);
				} else if (selected) {
					color = selectedColor;
				}						
				// Antialiasing is switched on only for the rounded border and switched off again,
				// so the following drawing stays aliased.
				gc.setAntialias(SWT.ON);
				gc.setForeground(color);

				// The border starts 4 px outside the image, and the width of imageWidth + 7 ends
				// it 4 px past the last image column. For example, x = 30 and width 150 give a
				// border from 26 to 183, with the image occupying 30 to 179.
				gc.drawRoundRectangle(x-4,y-4, imageWidth+ (2*H_PADDING) -1,imageHeight+ (2*H_PADDING)-1,10,10);
				gc.setAntialias(SWT.OFF);
	    	}						

		
			if (renderer instanceof LoadingThumbnail) {
				Rectangle bounds2 = new Rectangle(x, y, imageWidth-1, imageHeight-1);
					gc.setAntialias(SWT.ON);					
					// The dash is 7 px on and 5 px off. The new line attributes also set the width
					// back to 1, replacing the 3 px width set for the border.
					gc.setLineAttributes(new LineAttributes(1,SWT.CAP_FLAT,SWT.JOIN_ROUND,SWT.LINE_CUSTOM,new float[] {7,5}, 0, 0));
				
					gc.setForeground(dashedBorderColor);
					gc.drawRoundRectangle(bounds2.x,bounds2.y,bounds2.width,bounds2.height,15,15);
					// Solid style is restored so anything drawn after the placeholder border is
					// not dashed.
					gc.setLineStyle(SWT.LINE_SOLID);
					gc.setAntialias(SWT.OFF);
					
			}
			// Draw the rating and markers if this is a ScaledThumbnail
			if (renderer instanceof ScaledThumbnail)
			{
				// Draw the rating first:
				if (rating > 0)
				{
					Image ratingImage = null;
					Image ratingShortImage = null;
					switch(rating)
					{
						// One and two stars have no short variant, so the same image serves both.
						case 1:ratingShortImage = ratingImage = ratingStars1Image;
							break;
						case 2:ratingShortImage = ratingImage = ratingStars2Image;
							break;
						case 3:ratingImage = ratingStars3Image;
								ratingShortImage = ratingStars3ShortImage;
							break;
						case 4:ratingImage = ratingStars4Image;
								ratingShortImage = ratingStars4ShortImage;							
							break;
						case 5:ratingImage = ratingStars5Image;
								ratingShortImage = ratingStars5ShortImage;							
							break;
					}
					// Get the rating image, that has been chosen
					Image toDraw = ratingImage;
					// Regardless, if the image is over half the width of the image, we want to draw the short version of the ratings images
					if (ratingImage.getBounds().width > imageWidth / 2)
					{
						// For example, with an image 100 px wide, a star strip wider than 50 px is
						// replaced by its short version.
						toDraw = ratingShortImage;
					}
					// Should be drawn at the proper location to the lower left corner
					gc.drawImage(toDraw,x,
							y + imageHeight - toDraw.getBounds().height);
				}
				
				int right = x+imageWidth;
				int bottom = y+imageHeight;
				// Markers are laid out right to left from the lower-right corner, so the last
				// marker in the array is the rightmost. Each one moves the right edge left by its
				// icon width.
				for (int i=markers.length-1;i>=0;i--)
				{
					ThumbnailWidgetMarker marker = markers[i];
					
					// Get the marker's icon's bounds
					Image icon = marker.getIcon();
					Rectangle bounds = icon.getBounds();
					
					// Position the marker
					marker.setPosition(right-bounds.width, bottom-bounds.height);
					marker.draw(gc);
					right-=bounds.width;
				}
				
			}
			// The finished picture is copied to the screen in one step, so the partial drawing
			// above is never visible.
			event.gc.drawImage(background,0,0);
			background.dispose();

			gc.dispose();		
		}
		catch (Exception e)
		{
			// Exceptions are logged rather than thrown out of the paint listener.
			logger.error(e.getMessage(),e);
		}
	}

	/**
	 * Sets the image for this ThumbnailWidget.
	 * 
	 * <p>
	 * If the image already has a image set to it, that image will be disposed.
	 * 
	 * @param image the image, must be a non-disposed <code>Image</code> and will become the property of the ThumbnailWidget (will be disposed when the widget will be disposed.
	 * 
	 * @see #dispose()
	 */
	public void setImage(IThumbnailImage image)
	{
		checkWidget();
		
		PGAssert.assertNotNull("Thumbnail image cannot be null when assigning to thumbnail.", image);
		
		// The widget owns its image, so the previous image's SWT image is disposed before it is
		// replaced; callers must not use it afterwards.
		disposeImage();
		renderer = createRenderer(image);		
		this.image = image;
		
		redraw();		
	}
	
	private static ThumbnailRenderer createRenderer(IThumbnailImage image) {
		// Only an actual image gets a ScaledThumbnail, which enables the shadow, rating and
		// markers; anything else shows the dashed loading placeholder.
		return (image instanceof ActualThumbnailImage) ? new ScaledThumbnail((ActualThumbnailImage)image) : new LoadingThumbnail();		
	}
	
	/**
	 * Assigns a new set of ImageMarker objects for this ThumbnailWidget.
	 * 
	 * <p>
	 * New ThumbnailWidgetMarker objects will be created to wrap these ImageMarker
	 * objects.
	 * 
	 * @param newImageMarkers the new set of markers, which may be empty to clear the markers on this ThumbnailWidget (will assert if <code>null</code>)
	 * 
	 * @throws SWTException
	 *             ... if this widget has been disposed 
	 *             
	 * @see org.melleno.client.ui.infrastructure.markers.ImageMarker
	 * @see org.eclipse.swt.widgets.Widget#isDisposed()
	 */
	public void setMarkers(ImageMarker[] newImageMarkers)
	{
		checkWidget();
		PGAssert.assertNotNullParameter("newImageMarkers", newImageMarkers);
		
		// The whole marker set is replaced; an empty array clears it.
		markers = new ThumbnailWidgetMarker[newImageMarkers.length];
		for (int i=0;i<newImageMarkers.length;i++)
		{
			ImageMarker imageMarker = newImageMarkers[i];
			PGAssert.assertNotNull("newImageMarker", imageMarker);
			
			markers[i] = new ThumbnailWidgetMarker(imageMarker);	
		}
		
		redraw();
	}	

	/**
	 * @return the image handle shown by this widget
	 */
	public IImageHandle getImageHandle() {
		return imageHandle;
	}


	/**
	 * @param imageHandle the image handle shown by this widget
	 */
	public void setImageHandle(IImageHandle imageHandle) {
		// Setting the handle does not trigger a redraw.
		this.imageHandle = imageHandle;
	}


	/**
	 * @param rating the number of stars to draw
	 */
	public void setRating(int rating) {
		// A rating of 0 or less draws no stars.
		this.rating = rating;
		redraw();
	}
}
