package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.melleno.client.ui.infrastructure.icon.IconFactory;

public class ThumbnailSizeWidget extends Canvas {
	double sizeTick;
	double mouseWheelIncrement = 0.25d;
	boolean dragging;

	ListenerList selectionListeners = new ListenerList();

	static double minValue = -1;
	static double maxValue = 1;

	private static Image stripImage = IconFactory.getInstance().createImage("/thumbnailsize/strip.png");
	static Image thumbImage = IconFactory.getInstance().createImage("/thumbnailsize/thumb.png");

	{
		attachPaintListener();
		attachMouseListeners();
	}

	public ThumbnailSizeWidget(Composite container) {
		super(container, SWT.NO_BACKGROUND);
	}

	private void attachMouseListeners() {
		this.addMouseListener(new ThumbnailSizeWidget$1(this));

		addMouseMoveListener(new ThumbnailSizeWidget$2(this));

		addMouseWheelListener(new ThumbnailSizeWidget$3(this));
	}

	private void attachPaintListener() {
		addListener(SWT.Paint, new ThumbnailSizeWidget$4(this));
	}

	protected void paint(Event event) {
		Rectangle clientArea = getClientArea();
		GC graphic = event.gc;

		Image bufferImg = new Image(getDisplay(), clientArea.width, clientArea.height);
		GC bufferGC = new GC(bufferImg);
		bufferGC.setBackground(getBackground());
		bufferGC.fillRectangle(clientArea);

		// 1. draw strip
		Rectangle stripBounds = getStripBounds();
		bufferGC.drawImage(stripImage, stripBounds.x, stripBounds.y);

		final int thumbW = thumbImage.getBounds().width;
		Rectangle bounds = getStripBounds();
		int offset = (int) (bounds.x + ((sizeTick - minValue) * (bounds.width - thumbW + 1)) / (maxValue - minValue));
		bufferGC.drawImage(thumbImage, offset, 0);

		graphic.drawImage(bufferImg, 0, 0);

		bufferGC.dispose();
		bufferImg.dispose();
	}

	static Rectangle getStripBounds() {
		Rectangle thumbBounds = thumbImage.getBounds();
		Rectangle stripBounds = stripImage.getBounds();

		int x = thumbBounds.width / 2;
		int y = thumbBounds.height / 2 - stripBounds.height / 2;
		int width = stripBounds.width;
		int height = stripBounds.height;

		return new Rectangle(x, y, width, height);
	}

	double pixelToValue(int x) {
		Rectangle bounds = getStripBounds();
		int w = thumbImage.getBounds().width;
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
		for (Object listener : listeners) {
			((SelectionListener) listener).widgetSelected(selectionEvent);
		}
	}

	public void setSizeTick(double sizeTickDouble) {
		sizeTick = clampValue(sizeTickDouble);
		redraw();
	}

	public double getSizeTick() {
		return sizeTick;
	}

	public void setMouseWheelIncrement(int mouseWheelIncrement) {
		this.mouseWheelIncrement = mouseWheelIncrement;
	}

}
