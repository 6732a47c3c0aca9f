/*
 * Shows a zero-based gallery offset as a one-based "N of M" label in dark grey, re-laying out the
 * parent after each update.
 */
package org.melleno.client.ui.imagebrowser;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.infrastructure.widgets.DepressedLabelWidget;

/**
 * A specialization of DepressedLabelWidget that is for displaying the position within a gallery content provider
 *
 */
public class ContentProviderPositionWidget extends DepressedLabelWidget
{

   /**
    * Owned by this widget and released in dispose.
    */
   private Color color = new Color(getDisplay(), 80, 80, 80);

   public ContentProviderPositionWidget(Composite parent)
   {
      super(parent);
      setForeground(color);
   }

   public void setPosition(int offset, int totalNumImages)
   {
      // Offset 0 with 12 images shows "1 of 12".
      setText((offset + 1) + " of " + totalNumImages);
      // New text can change the label's width, so siblings are re-laid out.
      getParent().layout(true, true);
   }

   @Override
   public void dispose()
   {
      super.dispose();
      color.dispose();
   }

}
