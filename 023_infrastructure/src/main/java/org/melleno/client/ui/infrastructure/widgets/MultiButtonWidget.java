/*
 * Draws a horizontal row of image buttons with a separator image between neighbours, and reports
 * clicks on them as selection events. The constructor sizes the row from the Spec's unpressed
 * images. The methods paint, indexAt and computeSize all walk the same left-to-right layout, so
 * drawing and hit testing agree. The mouse handlers share pressedIndex and hoverIndex: a press
 * records a button, moves update the hover, and a release over the same button calls
 * widgetSelected on each registered SelectionListener with the button index in detail. The
 * widget's dispose also disposes the Spec's unpressed, pressed and separator images.
 */
package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.melleno.client.common.PGAssert;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This composite draws a set of buttons with image backgrounds that are configurable
 * using a MultiButtonWidget.Spec.
 *
 */
@SuppressWarnings("restriction")
public class MultiButtonWidget extends Composite {

	/**
	 * Only used to log listener failures in fireSelected.
	 */
	Logger logger = LoggerFactory.getLogger(getClass());

	MultiButtonWidget.Spec spec;

	/**
	 * -1 means no button. A button is drawn pressed only while both indexes name it, so dragging
	 * off a pressed button shows it unpressed until the pointer returns.
	 */
	int pressedIndex = -1, hoverIndex = -1;

	/**
	 * Sum of the unpressed image widths plus one separator between each pair, e.g. three 20-pixel
	 * buttons and a 2-pixel separator give 3*20 + 2*2 = 64.
	 */
	private int totalWidth;

	/**
	 * Tallest unpressed image, used as the preferred height.
	 */
	private int maxHeight;

	ListenerList selectionListeners = new ListenerList();

	/**
	 * Per-button arrays are indexed by button and must hold at least numButtons entries. Layout
	 * uses only unpressedImages and the unpressed separator's width; disabledImages and
	 * tooltipTexts may be null.
	 */
	public static class Spec {
		public int numButtons;

		public Image[] unpressedImages, pressedImages, disabledImages;

		public Image unpressedSeparatorImage, pressedSeparatorImage, disabledSeparatorImage;

		public String[] tooltipTexts;
	}

	/**
	 * Constructor. Undefined behavior if called with a spec whose arrays have unequal
	 * elements.
	 */
	public MultiButtonWidget( Composite parent, MultiButtonWidget.Spec spec ) {
		// NO_BACKGROUND because paint fills the whole client area itself with the parent's
		// background.
		super( parent, SWT.NO_BACKGROUND );
		this.spec = spec;
		int separatorWidth = spec.unpressedSeparatorImage.getBounds().width;
		// Start with the separators between buttons; the loop adds each button's width.
		this.totalWidth = ( spec.numButtons - 1 ) * separatorWidth;

		for ( int i = 0; i < spec.numButtons; i++ ) {
			Image image = spec.unpressedImages[i];
			int height = image.getBounds().height;
			int width = image.getBounds().width;

			maxHeight = Math.max( maxHeight, height );
			totalWidth += width;
		}

		addListener( SWT.Paint, new Listener() {
			@Override
			public void handleEvent( Event event ) {
				paint( event );
			}
		} );
		addMouseListener( new MouseAdapter() {
			@Override
			public void mouseDown( MouseEvent e ) {
				onMouseDown( e );
			}

			@Override
			public void mouseUp( MouseEvent e ) {
				onMouseUp( e );
			}
		} );
		addMouseMoveListener( new MouseMoveListener() {
			@Override
			public void mouseMove( MouseEvent e ) {
				onMouseMove( e );
			}
		} );
		addMouseTrackListener( new MouseTrackAdapter() {
			@Override
			public void mouseHover( MouseEvent e ) {
				onMouseTrack( e );
			}

			@Override
			public void mouseEnter( MouseEvent e ) {
				onMouseTrack( e );
			}

			@Override
			public void mouseExit( MouseEvent e ) {
				onMouseTrack( e );
			}
		} );
	}

	private void addListeners() {
		addListener( SWT.Paint, new Listener() {
			@Override
			public void handleEvent( Event event ) {
				paint( event );
			}
		} );
		addMouseListener( new MouseAdapter() {
			@Override
			public void mouseDown( MouseEvent e ) {
				onMouseDown( e );
			}

			@Override
			public void mouseUp( MouseEvent e ) {
				onMouseUp( e );
			}
		} );
		addMouseMoveListener( new MouseMoveListener() {
			@Override
			public void mouseMove( MouseEvent e ) {
				onMouseMove( e );
			}
		} );
		addMouseTrackListener( new MouseTrackAdapter() {
			@Override
			public void mouseHover( MouseEvent e ) {
				onMouseTrack( e );
			}

			@Override
			public void mouseEnter( MouseEvent e ) {
				onMouseTrack( e );
			}

			@Override
			public void mouseExit( MouseEvent e ) {
				onMouseTrack( e );
			}
		} );
	}

	/**
	 * A click counts only if the release lands on the button that was pressed; releasing anywhere
	 * else cancels it.
	 */
	private void onMouseUp( MouseEvent e ) {
		if ( pressedIndex < 0 ) {
			return;
		}
		int index = indexAt( e );
		if ( index != pressedIndex ) {
			pressedIndex = hoverIndex = -1;
			return;
		}
		fireSelected( pressedIndex );
		pressedIndex = hoverIndex = -1;
		redraw();
	}

	private void onMouseDown( MouseEvent e ) {
		// A press outside every button leaves pressedIndex at -1, so later moves and the release
		// are ignored.
		pressedIndex = hoverIndex = indexAt( e );
		if ( pressedIndex < 0 ) {
			return;
		}
		redraw();
	}

	private void onMouseMove( MouseEvent e ) {
		// Hover is tracked only during a press, and a redraw happens only when the hovered button
		// changes.
		if ( pressedIndex < 0 ) {
			return;
		}
		int index = indexAt( e );
		if ( index == hoverIndex ) {
			return;
		}
		hoverIndex = index;
		redraw();
	}

	private void onMouseTrack( MouseEvent e ) {
		// Tooltips are optional; with no tooltip array the tooltip is left untouched.
		if ( spec.tooltipTexts == null ) {
			return;
		}
		int index = indexAt( e );
		if ( index < 0 ) {
			setToolTipText( null );
			return;
		}
		String text = spec.tooltipTexts[index];
		// Compared with the current tooltip so that setToolTipText runs only when the text changes
		// or must be cleared.
		String previousText = getToolTipText();
		if ( text == null && previousText != null ) {
			setToolTipText( null );
			return;
		}
		if ( text != null && !text.equals( previousText ) ) {
			setToolTipText( text );
		}
	}

	/**
	 * Walks the buttons in the same order and offsets as paint and returns the first whose
	 * unpressed-image rectangle contains the point, or -1. With 20-pixel buttons and 2-pixel
	 * separators, x = 21 falls on the separator and gives -1, while x = 22 gives button 1; points
	 * below a shorter image also miss.
	 */
	final int indexAt( MouseEvent e ) {
		Rectangle bounds = getClientArea();
		int separatorWidth = spec.unpressedSeparatorImage.getBounds().width;
		int x, y;
		x = bounds.x;
		y = bounds.y;

		for ( int i = 0; i < spec.numButtons; i++ ) {
			Image image = ( spec.unpressedImages[i] );
			int imageWidth = image.getBounds().width;
			int imageHeight = image.getBounds().height;

			Rectangle rectangle = new Rectangle( x, y, imageWidth, imageHeight );

			if ( rectangle.contains( e.x, e.y ) ) {
				return i;
			}

			x += imageWidth;
			if ( i != spec.numButtons - 1 ) {
				x += separatorWidth;
			}
		}
		return -1;
	}

	/**
	 * Draws into an offscreen image first and copies it to the control in one step, so the pieces
	 * do not appear one by one.
	 */
	private void paint( Event e ) {
		// Let SWT thinks we belong to the window,
		// and draw in our area with the parent background
		Rectangle clientArea = getClientArea();
		GC gc = e.gc;
		Image image = new Image( getDisplay(), clientArea.width, clientArea.height );
		GC offGC = new GC( image );
		offGC.setBackground( getParent().getBackground() );
		offGC.fillRectangle( getClientArea() );

		int separatorWidth = spec.unpressedSeparatorImage.getBounds().width;
		int x, y;
		x = clientArea.x;
		y = clientArea.y;

		for ( int i = 0; i < spec.numButtons; i++ ) {

			int buttonIndex = i;

			Image icon = getButtonImage( buttonIndex );
			int imageWidth = icon.getBounds().width;

			offGC.drawImage( icon, x, y );

			x += imageWidth;
			if ( i != spec.numButtons - 1 ) {
				// The unpressed separator is drawn in every state.
				offGC.drawImage( spec.unpressedSeparatorImage, x, y );
				x += separatorWidth;
			}
		}
		gc.drawImage( image, 0, 0 );
		// Make sure you dispose the offscreen GC and Image
		offGC.dispose();
		image.dispose();
	}

	/**
	 * Uses the pressed image only while the button is both pressed and hovered. When the widget is
	 * disabled, it falls back to the unpressed image if there is no disabled image for that
	 * button.
	 */
	private Image getButtonImage( int i ) {
		Image image;
		if ( getEnabled() ) {
			if ( i == pressedIndex && pressedIndex == hoverIndex ) {
				image = spec.pressedImages[i];
			}
			else {
				image = spec.unpressedImages[i];
			}
		}
		else {
			if ( spec.disabledImages == null || spec.disabledImages[i] == null ) {
				image = spec.unpressedImages[i];
			}
			else {
				image = spec.disabledImages[i];
			}
		}
		return image;
	}

	/**
	 * detail carries the button index. A listener that throws is logged, and the remaining
	 * listeners are still notified.
	 */
	private void fireSelected( int detail ) {
		if ( selectionListeners.size() == 0 ) {
			return;
		}
		Event event = new Event();
		event.widget = MultiButtonWidget.this;
		event.detail = detail;
		SelectionEvent selectionEvent = new SelectionEvent( event );

		Object[] listeners = selectionListeners.getListeners();
		for ( int i = 0; i < listeners.length; i++ ) {
			SelectionListener listener = (SelectionListener)listeners[i];
			try {
				listener.widgetSelected( selectionEvent );
			} catch ( Exception e ) {
				logger.error( "Exception while notifying listener [ " + listener + " ]. Cause: " + e,
					e );
			}
		}
	}

	public void addSelectionListener( SelectionListener listener ) {
		// Null listeners are checked with PGAssert before they reach the list.
		PGAssert.assertNotNull( "listener", listener );
		selectionListeners.add( listener );
	}

	public void removeSelectionListener( SelectionListener listener ) {
		PGAssert.assertNotNull( "listener", listener );
		selectionListeners.remove( listener );
	}

	@Override
	public Point computeSize( int wHint, int hHint, boolean changed ) {
		return computeSize( wHint, hHint );
	}

	@Override
	public Point computeSize( int wHint, int hHint ) {
		return new Point( totalWidth, maxHeight );
	}

	@Override
	public void dispose() {
		super.dispose();
		for ( int i = 0; i < spec.unpressedImages.length; i++ ) {
			spec.unpressedImages[i].dispose();
		}
		for ( int i = 0; i < spec.pressedImages.length; i++ ) {
			spec.pressedImages[i].dispose();
		}
		spec.unpressedSeparatorImage.dispose();
		spec.pressedSeparatorImage.dispose();
	}
}
