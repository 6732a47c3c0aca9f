/*
 * Paints a track in the enabled look, with a darker grey fill and darker border than the disabled
 * painter, plus the same near-white bottom line.
 */
package org.melleno.client.ui.widgets.editorslider.control.painter;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public final class EnabledPainter extends AbstractPainter {
  /**
   * These colours are created once per class on the default display and shared by every instance.
   */
  private static final Color background = new Color(Display.getDefault(), 215, 215, 215);
  private static final Color highlight = new Color(Display.getDefault(), 250, 250, 250);
  private static final Color border = new Color(Display.getDefault(), 160, 160, 160);

  @Override
  public final void paint(final GC gc, final Rectangle bounds) {
    gc.setBackground(EnabledPainter.background);
    gc.fillRectangle(bounds);
    AbstractPainter.drawBottomLine(gc, bounds, EnabledPainter.highlight);
    AbstractPainter.drawBorder(gc, bounds, EnabledPainter.border);
  }
}
