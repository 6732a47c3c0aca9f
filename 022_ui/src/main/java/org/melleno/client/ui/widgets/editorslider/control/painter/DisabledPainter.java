/*
 * Paints a track in the disabled look: it fills the bounds with light grey, then adds a near-white
 * bottom line and a mid-grey rounded border.
 */
package org.melleno.client.ui.widgets.editorslider.control.painter;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public final class DisabledPainter extends AbstractPainter {
  /**
   * These colours are created once per class on the default display and shared by every instance.
   */
  private static final Color background = new Color(Display.getDefault(), 240, 240, 240);
  private static final Color highlight = new Color(Display.getDefault(), 250, 250, 250);
  private static final Color border = new Color(Display.getDefault(), 205, 205, 205);

  @Override
  public final void paint(final GC gc, final Rectangle bounds) {
    gc.setBackground(DisabledPainter.background);
    gc.fillRectangle(bounds);
    AbstractPainter.drawBottomLine(gc, bounds, DisabledPainter.highlight);
    // The border is drawn last so its corners sit over the bottom line.
    AbstractPainter.drawBorder(gc, bounds, DisabledPainter.border);
  }
}
