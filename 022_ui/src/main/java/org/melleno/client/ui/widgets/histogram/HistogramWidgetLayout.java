/*
 * Places the two exposure-warning toggles of a HistogramWidget at its top-left and top-right
 * corners, each at its own preferred size, and leaves the histogram drawing to the widget.
 */
package org.melleno.client.ui.widgets.histogram;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.melleno.client.PGRuntime;

public class HistogramWidgetLayout extends Layout {

    private static final int MARGIN_X = 6;
    private static final int MARGIN_Y = 3;

    @Override
    protected void layout(Composite composite, boolean flushCache) {
        // When the add-on is off the widget never created the toggles, so there is nothing to
        // place.
        if (!PGRuntime
            .getInstance()
            .getAddOnManager()
            .isEnabled(
                "org.melleno.addon.imaging.overlay.ExposureWarnings")) {
            return;
        }
        HistogramWidget histogramWidget = (HistogramWidget)composite;
        HistogramWidgetUnderexposureWarningToggle underexposureToggle = histogramWidget
            .getUnderexposureToggle();
        Point size;
        size = underexposureToggle.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        underexposureToggle
            .setBounds(MARGIN_X, MARGIN_Y, size.x, size.y);

        HistogramWidgetOverexposureWarningToggle overexposureToggle = histogramWidget
            .getOverexposureToggle();
        Rectangle clientArea = composite.getClientArea();
        size = overexposureToggle.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Right-aligned with the same margin: for a 300-pixel client area at x 0 and a 20-pixel
        // toggle, x = 300 - 20 - 6 = 274.
        overexposureToggle.setBounds(clientArea.x + clientArea.width
            - size.x
            - MARGIN_X,
                MARGIN_Y,
                size.x,
                size.y);
    }

    /**
     * Delegates to the widget's own three-argument computeSize, which returns the width hint and a
     * fixed height.
     */
    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint,
            boolean flushCache) {
        return composite.computeSize(wHint, hHint, flushCache);
    }

}
