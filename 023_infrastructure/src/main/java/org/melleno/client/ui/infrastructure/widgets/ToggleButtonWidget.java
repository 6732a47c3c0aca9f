/*
 * A custom-painted two-state button that shows one of its spec's images and flips its toggled flag
 * on a completed click. A press sets pressed, and each move records whether the pointer is inside.
 * A release inside clears pressed, inverts toggled, notifies listeners and repaints; a release
 * outside only cancels. While pressed and hovered, the button previews the other state's image,
 * and when disabled it always shows the disabled image.
 */
package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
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

public class ToggleButtonWidget extends Composite {

	Logger logger = LoggerFactory.getLogger(getClass());

	ToggleButtonWidget$Spec spec;
	boolean toggled;

	/**
	 * pressed lasts from a mouse press until its release, and every mouse move refreshes hovered.
	 */
	boolean pressed;
	boolean hovered;
	/**
	 * The preferred size is fixed at construction from the unpressed image alone.
	 */
	private int width;
	private int height;

	ListenerList selectionListeners = new ListenerList();

	public ToggleButtonWidget(Composite parent, ToggleButtonWidget$Spec spec) {
		super(parent, SWT.NO_BACKGROUND);

		this.spec = spec;

		Rectangle imageBounds = spec.unpressedImage.getBounds();
		this.height = imageBounds.height;
		this.width = imageBounds.width;

		setToolTipText(spec.tooltipText);

		attachListeners();
	}

	private void attachListeners() {
		addListener(SWT.Paint, new PaintEventListener(this));
		addMouseListener(new ButtonMouseListener(this));
		addMouseMoveListener(new ButtonMouseMoveListener(this));
	}

	void handleMouseUp(MouseEvent e) {
		// Releases without a preceding press on this widget are ignored.
		if (!pressed) { return; }

		boolean inside = isInside(e);
		// Releasing outside cancels the click without toggling or notifying.
		if (!inside) {
			pressed = false;
			return;
		}
		else {
			pressed = false;
			// toggled changes before listeners run, so getToggled inside a listener returns the
			// new state.
			toggled = !toggled;

			fireSelection();

			redraw();
		}
	}

	void handleMouseDown() {
		// Any mouse button starts a press.
		pressed = true;
		redraw();
	}

	void handleMouseMove(MouseEvent e) {
		hovered = isInside(e);

		// Hover changes repaint only while pressed, because only then does hovered affect the
		// image chosen.
		if (!pressed) { return; }

		redraw();
	}

	final boolean isInside(MouseEvent e) {
		Rectangle area = this.getClientArea();
		boolean inside = area.contains(e.x, e.y);
		return inside;
	}

	void paint(Event event) {
		Rectangle clientArea = getClientArea();
		GC graphic = event.gc;

		Image bufferImg = new Image(getDisplay(), clientArea.width, clientArea.height);
		GC bufferGC = new GC(bufferImg);
		// Filled with the parent's background, so the button blends with its container around
		// transparent image areas.
		bufferGC.setBackground(getParent().getBackground());
		bufferGC.fillRectangle(getClientArea());

		Image current = getCurrentImage();

		bufferGC.drawImage(current, clientArea.x, clientArea.y);

		graphic.drawImage(bufferImg, 0, 0);

		bufferGC.dispose();
		bufferImg.dispose();
	}

	private Image getCurrentImage() {
		Image current;

		if (getEnabled()) {
			if (toggled) {
				// Pressed and hovered previews the state that a release would produce: a toggled
				// button shows the unpressed image, and an untoggled one shows the toggled image.
				if (pressed && hovered) {
					current = spec.unpressedImage;
				}
				else {
					current = spec.toggledImage;
				}
			}
			else {
				if (pressed && hovered) {
					current = spec.toggledImage;
				}
				else {
					current = spec.unpressedImage;
				}
			}
		}
		else {
			current = spec.disabledImage;
		}
		return current;
	}

	private void fireSelection() {
		if (selectionListeners.size() == 0) { return; }

		Event event = new Event();
		event.widget = this;
		SelectionEvent selectionEvent = new SelectionEvent(event);

		Object[] listeners = selectionListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			SelectionListener selectionListener = (SelectionListener) listeners[i];
			// Each listener runs in its own try, so an exception is logged and the remaining
			// listeners are still notified.
			try {
				selectionListener.widgetSelected(selectionEvent);
			}
			catch (Exception e2) {
				logger.error("Exception while notifying listener [ " + selectionListener + " ]. Cause: " + e2, e2);
			}
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		PGAssert.assertNotNull("listener", listener);
		selectionListeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		PGAssert.assertNotNull("listener", listener);
		selectionListeners.remove(listener);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean b) {
		// The changed flag is ignored, and both overloads return the fixed image size.
		return computeSize(wHint, hHint);
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		Point point = new Point(width, height);
		return point;
	}

	public void setToggled(boolean toggled) {
		// Sets the state and repaints without notifying selection listeners.
		this.toggled = toggled;
		redraw();
	}

	public boolean getToggled() {
		return toggled;
	}

	@Override
	public void dispose() {
		// The spec's unpressed and toggled images are disposed along with the widget, so a spec
		// must not be shared with widgets that outlive this one.
		super.dispose();
		spec.unpressedImage.dispose();
		spec.toggledImage.dispose();
	}


	private static class PaintEventListener implements Listener {

		private ToggleButtonWidget widget;

		PaintEventListener(ToggleButtonWidget widget) {
			this.widget = widget;
		}

		public void handleEvent(Event event) {
			widget.paint(event);
		}
	}

	private static class ButtonMouseListener extends MouseAdapter {

		private ToggleButtonWidget widget;

		ButtonMouseListener(ToggleButtonWidget widget) {
			this.widget = widget;
		}

		@Override
		public void mouseDown(MouseEvent e) {
			widget.handleMouseDown();
		}

		@Override
		public void mouseUp(MouseEvent e) {

			widget.handleMouseUp(e);
		}
	}

	private static class ButtonMouseMoveListener implements MouseMoveListener {

		private ToggleButtonWidget widget;

		ButtonMouseMoveListener(ToggleButtonWidget widget) {
			this.widget = widget;
		}

		public void mouseMove(MouseEvent event) {
			widget.handleMouseMove(event);
		}
	}
}
