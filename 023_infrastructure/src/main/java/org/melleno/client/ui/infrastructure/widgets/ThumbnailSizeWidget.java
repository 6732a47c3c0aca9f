/*
 * A horizontal slider canvas that maps a value between the static minValue and maxValue (-1 to 1)
 * onto the x position of a thumb image drawn over a strip image. Mouse press, drag and wheel
 * events follow the same steps: they compute a new value and clamp it. Only when it differs from
 * sizeTick do they store it, notify the selection listeners and redraw. The paint handler places
 * the thumb from sizeTick, and pixelToValue reverses that mapping for mouse input.
 */
package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.melleno.client.ui.infrastructure.icon.IconFactory;

public class ThumbnailSizeWidget extends Canvas {
	/**
	 * Every writer passes the value through clampValue or pixelToValue, so it stays within
	 * minValue..maxValue.
	 */
	double sizeTick;
	double mouseWheelIncrement = 0.25d;
	/**
	 * Set from a mouse press until its release; move events are ignored unless it is set.
	 */
	boolean dragging;

	ListenerList selectionListeners = new ListenerList();

	static double minValue = -1;
	static double maxValue = 1;

	/**
	 * Both images are static and shared by all instances, and their sizes drive all of the layout
	 * arithmetic below.
	 */
	private static Image stripImage = IconFactory.getInstance().createImage("/thumbnailsize/strip.png");
	static Image thumbImage = IconFactory.getInstance().createImage("/thumbnailsize/thumb.png");

	{
		// Instance initializer, so it runs after the Canvas super constructor on every
		// construction and attaches the listeners for any constructor.
		attachPaintListener();
		attachMouseListeners();
	}

	public ThumbnailSizeWidget(Composite container) {
		// NO_BACKGROUND stops the platform from clearing the canvas, so paint fills the whole
		// client area itself.
		super(container, SWT.NO_BACKGROUND);
	}

	private void attachMouseListeners() {
		this.addMouseListener(new SliderMouseListener(this));

		addMouseMoveListener(new SliderDragListener(this));

		addMouseWheelListener(new SliderWheelListener(this));
	}

	private void attachPaintListener() {
		addListener(SWT.Paint, new PaintEventListener(this));
	}

	protected void paint(Event event) {
		Rectangle clientArea = getClientArea();
		GC graphic = event.gc;

		// Drawing goes to an offscreen image that is copied in one step, so the strip and thumb
		// never show half drawn; the buffer and its GC are disposed at the end of each paint.
		Image bufferImg = new Image(getDisplay(), clientArea.width, clientArea.height);
		GC bufferGC = new GC(bufferImg);
		bufferGC.setBackground(getBackground());
		bufferGC.fillRectangle(clientArea);

		// 1. draw strip
		Rectangle stripBounds = getStripBounds();
		bufferGC.drawImage(stripImage, stripBounds.x, stripBounds.y);

		final int thumbW = thumbImage.getBounds().width;
		Rectangle bounds = getStripBounds();
		// The thumb's left edge is the value's fraction of the range times the travel length
		// (strip width minus thumb width plus one). With a 20-pixel thumb, a 100-pixel strip at x
		// 10 and sizeTick 0, this gives 10 + 1 * 81 / 2 = 50.5, truncated to 50.
		int offset = (int) (bounds.x + ((sizeTick - minValue) * (bounds.width - thumbW + 1)) / (maxValue - minValue));
		// The thumb is drawn at y 0, and getStripBounds centres the strip vertically on it.
		bufferGC.drawImage(thumbImage, offset, 0);

		graphic.drawImage(bufferImg, 0, 0);

		bufferGC.dispose();
		bufferImg.dispose();
	}

	static Rectangle getStripBounds() {
		Rectangle thumbBounds = thumbImage.getBounds();
		Rectangle stripBounds = stripImage.getBounds();

		// The strip starts half a thumb in, so a thumb at either end stays inside the widget. It
		// is centred on the thumb's height: a 20-pixel-high thumb and a 6-pixel-high strip give y
		// = 10 - 3 = 7.
		int x = thumbBounds.width / 2;
		int y = thumbBounds.height / 2 - stripBounds.height / 2;
		int width = stripBounds.width;
		int height = stripBounds.height;

		return new Rectangle(x, y, width, height);
	}

	double pixelToValue(int x) {
		Rectangle bounds = getStripBounds();
		int w = thumbImage.getBounds().width;
		// Reverses the paint mapping, with x taken as the thumb centre. With the numbers above, x
		// = 60 gives (60 - 10 - 10) * 2 / 81 - 1, about -0.01, and positions past either end are
		// clamped to the range.
		double value = (x - bounds.x - w / 2) * (maxValue - minValue) / (bounds.width - w + 1) + minValue;
		double newSizeTick = clampValue(value);
		return newSizeTick;
	}

	private int getThumbX() {
		int thumbW = thumbImage.getBounds().width;
		Rectangle bounds = getStripBounds();
		int x = (int) (bounds.x + ((sizeTick - minValue) * (bounds.width - thumbW + 1)) / (maxValue - minValue));
		return x;
	}

	static double clampValue(double value) {
		double minValue2 = minValue;
		double maxValue2 = maxValue;
		double result = Math.min(maxValue2, Math.max(minValue2, value));
		return result;
	}

	@Override
	public void setEnabled(boolean enabled) {
		redraw();
		super.setEnabled(enabled);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The preferred size ignores the hints: it is the strip width plus half a thumb on each
		// side, by the thumb's height.
		int w = stripImage.getBounds().width + 2 * (thumbImage.getBounds().width / 2);
		int h = thumbImage.getBounds().height;
		return new Point(w, h);
	}

	public void addSelectionListener(SelectionListener selectionListener) {
		selectionListeners.add(selectionListener);
	}

	public void removeSelectionListener(SelectionListener selectionListener) {
		selectionListeners.remove(selectionListener);
	}

	void fireSelection() {
		Event event = new Event();
		event.widget = this;
		SelectionEvent selectionEvent = new SelectionEvent(event);

		Object[] listeners = selectionListeners.getListeners();
		// Listener exceptions are not caught here, so they reach the mouse handler and skip any
		// listeners not yet called.
		for (Object listener : listeners) {
			((SelectionListener) listener).widgetSelected(selectionEvent);
		}
	}

	public void setSizeTick(double sizeTickDouble) {
		// Programmatic changes clamp and repaint but do not notify selection listeners.
		sizeTick = clampValue(sizeTickDouble);
		redraw();
	}

	public double getSizeTick() {
		return sizeTick;
	}

	/**
	 * Only whole steps are possible through this setter. The wheel handler uses only the sign of
	 * the scroll count, so each wheel event moves by exactly this amount.
	 */
	public void setMouseWheelIncrement(int mouseWheelIncrement) {
		this.mouseWheelIncrement = mouseWheelIncrement;
	}


	private static class SliderMouseListener extends MouseAdapter {

		private ThumbnailSizeWidget widget;

		SliderMouseListener(ThumbnailSizeWidget widget) {
			this.widget = widget;
		}

		@Override
		public void mouseDown(MouseEvent e) {
			// Dragging starts even when the pressed position maps to the current value, so later
			// moves still track the mouse.
			widget.dragging = true;
			int x = e.x;
			double newValue = widget.pixelToValue(x);
			// Notifying is skipped when nothing changed, for example when pressing past an end
			// whose limit is already the value.
			if (newValue == widget.sizeTick) {
				return;
			}
			widget.sizeTick = newValue;
			widget.fireSelection();
			widget.redraw();
		}

		@Override
		public void mouseUp(MouseEvent e) {
			widget.dragging = false;
		}
	}

	private static class SliderDragListener implements MouseMoveListener {

		private ThumbnailSizeWidget widget;

		SliderDragListener(ThumbnailSizeWidget widget) {
			this.widget = widget;
		}

		public void mouseMove(MouseEvent event) {
			if (!widget.dragging) { return; }
			int x = event.x;
			double newValue = widget.pixelToValue(x);
			if (newValue == widget.sizeTick) {
				return;
			}
			widget.sizeTick = newValue;
			widget.fireSelection();
			widget.redraw();
		}
	}

	private static class SliderWheelListener implements MouseWheelListener {

		private ThumbnailSizeWidget widget;

		SliderWheelListener(ThumbnailSizeWidget widget) {
			this.widget = widget;
		}

		public void mouseScrolled(MouseEvent e) {
			Rectangle clientArea = widget.getClientArea();
			// Wheel events outside the client area are ignored.
			if (!clientArea.contains(e.x, e.y)) { return; }
			// With the default 0.25 and sizeTick 0.75, one event with a positive count gives 1.0.
			// The next gives 1.25, which is clamped back to 1.0 and equals the current value, so
			// nothing fires.
			double newValue = widget.sizeTick + widget.mouseWheelIncrement * Math.signum(e.count);
			double clampedValue = ThumbnailSizeWidget.clampValue(newValue);
			if (clampedValue == widget.sizeTick) { return; }
			widget.sizeTick = clampedValue;
			widget.fireSelection();
			widget.redraw();
		}
	}

	private static class PaintEventListener implements Listener {

		private ThumbnailSizeWidget widget;

		PaintEventListener(ThumbnailSizeWidget widget) {
			this.widget = widget;
		}

		public void handleEvent(Event event) {
			widget.paint(event);
		}
	}
}
