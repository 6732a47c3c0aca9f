/*
 * Forwards each paint event it receives to the slider's own paint method, which does the drawing.
 */
package org.melleno.client.ui.widgets.editorslider.control;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class PaintHandler implements Listener {
  private EditorSlider slider;

  PaintHandler(final EditorSlider slider) {
    this.slider = slider;
  }

  public final void handleEvent(final Event event) {
    this.slider.paint(event);
  }
}
