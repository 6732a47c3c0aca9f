package org.melleno.client.ui.widgets.editorslider.control.painter;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Paints the track portion of the EditorSlider.
 */
public interface StripPainter {
  /**
   * @param gc
   *          the GC to paint with
   * @param bounds
   *          the bounds of the area in which the painter should paint.
   */
  void paint(GC gc, Rectangle bounds);
}
