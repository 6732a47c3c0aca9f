/*
 * Turns pointer movement during a drag into a new slider value. Only while the slider's dragging
 * flag is set, it maps the pointer x onto the value range, stores the result, notifies every
 * selection listener and redraws.
 */
package org.melleno.client.ui.widgets.editorslider.control;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;

final class MouseMoveHandler implements MouseMoveListener {
  private EditorSlider slider;

  MouseMoveHandler(final EditorSlider slider) {
    this.slider = slider;
  }

  public final void mouseMove(final MouseEvent e) {
    if (!this.slider.dragging) {
      return;
    }
    // change the value, move the thumb based on where the pointer is
    final int x = e.x;
    final Rectangle rectangle = this.slider.getTrackBounds();
    final int thumbWidth = EditorSlider.enabledThumb.getBounds().width;
    // Offsets by half the thumb so its centre follows the cursor, then scales the usable track
    // width onto minimum..maximum. For example, track x 10, width 110, thumb 10, range 0..100 and
    // pointer 65 give 50*100/101 = 49.
    final int newValue = this.slider
      .clamp((x - rectangle.x - thumbWidth / 2) * (this.slider.maximum - this.slider.minimum)
        / (rectangle.width - thumbWidth + 1) + this.slider.minimum);
    // An unchanged value fires no event and causes no redraw.
    if (newValue == this.slider.value) {
      return;
    }
    // The value is stored before listeners run, so they can read it from the slider.
    this.slider.value = newValue;
    // fire event
    final Event ev = new Event();
    ev.widget = this.slider;
    final SelectionEvent event = new SelectionEvent(ev);
    for (final Object l : this.slider.selectionListeners.getListeners()) {
      ((SelectionListener) l).widgetSelected(event);
    }
    this.slider.redraw();
  }
}
