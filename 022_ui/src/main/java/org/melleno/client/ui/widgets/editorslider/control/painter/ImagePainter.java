/*
 * Stretches the whole of a given image into the track bounds, then frames it with a grey bottom
 * line and rounded border like the other painters. A non-null image is required at construction.
 */
package org.melleno.client.ui.widgets.editorslider.control.painter;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.melleno.client.common.PGAssert;

/**
 * Paints an image, scaled to fill the track of the editor slider.
 */
public final class ImagePainter extends AbstractPainter {
  
  private static final Color highlight = new Color(Display.getDefault(),180,180,180);
  private static final Color border = new Color(Display.getDefault(),160,160,160);
  private final Image image;

  public ImagePainter(final Image image) {
    PGAssert.assertNotNullParameter("image", image);
    this.image = image;
  }

  @Override
  public final void paint(final GC gc, final Rectangle bounds) {
    // A zero-width track is skipped, so the image is never scaled to a negative width.
    if (bounds.width == 0) {
      return;
    }
    // The target starts one pixel inside the bounds and is one pixel narrower and shorter, so the
    // border drawn afterwards frames it. For example, bounds 0,0,100,20 give a 99 by 19 image at
    // 1,1.
    gc.drawImage(this.image, 0, 0, this.image.getBounds().width, this.image.getBounds().height, bounds.x + 1, bounds.y + 1, bounds.width - 1,
      bounds.height - 1);
    AbstractPainter.drawBottomLine(gc, bounds, ImagePainter.highlight);
    AbstractPainter.drawBorder(gc, bounds, ImagePainter.border);
  }
}
