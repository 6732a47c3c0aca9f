/*
 * Shared drawing helpers for strip painters: a rounded outline and a one-pixel line along the
 * lower edge, each setting the foreground colour on the given GC.
 */
package org.melleno.client.ui.widgets.editorslider.control.painter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public abstract class AbstractPainter implements StripPainter {
  protected static void drawBorder(final GC painter, final Rectangle rectangle,
    final Color color) {
    painter.setForeground(color);
    // Antialiasing is on only for the rounded corners and is switched off afterwards, so later
    // drawing on the same GC is not smoothed.
    painter.setAntialias(SWT.ON);
    painter.drawRoundRectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height, 3, 3);
    painter.setAntialias(SWT.OFF);
  }

  protected static void drawBottomLine(final GC painter, final Rectangle rectangle,
    final Color color) {
    painter.setForeground(color);
    // The -1 puts the line on the last row inside the rectangle's height.
    painter.drawLine(rectangle.x, rectangle.y + rectangle.height - 1, rectangle.x
      + rectangle.width, rectangle.y + rectangle.height - 1);
  }
}
