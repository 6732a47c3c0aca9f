/*
 * Paints an RGB histogram as filled per-channel curves over a light grid, with an optional pair of
 * exposure-warning toggles placed by HistogramWidgetLayout. On each paint the client area is
 * stored in the shared bounds field and the grid is drawn into an offscreen image. When data is
 * present, each channel is filled on its own black image, scaled so that six times the mean
 * intensity bin count reaches full height. ChannelMerger combines the three channel images,
 * ImageOverlay combines the result with the grid, and it is drawn in one call. Every image and GC
 * made for a paint is disposed before returning.
 */
package org.melleno.client.ui.widgets.histogram;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.PGRuntime;
import org.melleno.client.service.imaging.histogram.IHistogramData;
import org.melleno.client.ui.infrastructure.color.ColorFactory;
import org.melleno.client.ui.widgets.histogram.blend.ChannelMerger;
import org.melleno.client.ui.widgets.histogram.blend.ImageOverlay;

public class HistogramWidget extends Canvas {

    /**
     * May be null, in which case only the grid is painted; setHistogramData replaces it and
     * requests a repaint.
     */
    IHistogramData histogramData;

    private Color backgroundColor;
    private Color gridColor;
    Color redColor, greenColor, blueColor;
    /**
     * A system color, so unlike the factory colors it is not disposed in dispose; SWT system
     * colors must not be disposed.
     */
    Color background;
    /**
     * Set at the start of each paint and read by drawGrid and PlotDisplayMath, so those rely on
     * paintHistogram having refreshed it first.
     */
    Rectangle bounds;

    private static final int DEFAULT_HEIGHT = 80;
    private static final int PLOT_MARGIN = 10;

    private HistogramWidgetUnderexposureWarningToggle underexposureToggle;
    private HistogramWidgetOverexposureWarningToggle overexposureToggle;

    public HistogramWidget(Composite parent, int style) {
        super(parent, style | SWT.NO_BACKGROUND);
        setLayout(new HistogramWidgetLayout());
        // The toggles exist only when this add-on is enabled; otherwise both getters return null,
        // and the layout checks the same flag before touching them.
        if (PGRuntime
            .getInstance()
            .getAddOnManager()
            .isEnabled(
                "org.melleno.addon.imaging.overlay.ExposureWarnings")) {
            underexposureToggle = new HistogramWidgetUnderexposureWarningToggle(
                this);
            overexposureToggle = new HistogramWidgetOverexposureWarningToggle(
                this);
        }
        initColors();
        attachPaintListener();
    }

    private void initColors() {
        background = getDisplay().getSystemColor(
            SWT.COLOR_BLACK);
        ColorFactory colorFactory = ColorFactory.getInstance();
        backgroundColor = colorFactory.createColor(231, 231, 231);
        gridColor = colorFactory.createColor(228, 228, 228);
        redColor = colorFactory.createColor(255, 105, 68);
        greenColor = colorFactory.createColor(0, 223, 59);
        blueColor = colorFactory.createColor(67, 192, 255);
    }

    private void attachPaintListener() {
        this.addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                paintHistogram(gc);
            }

        });
    }

    private void paintHistogram(GC gc) {
        bounds = getClientArea();
        // A zero-sized area would make the Image constructor fail, so nothing is drawn.
        if (bounds.width <= 0 || bounds.height <= 0) {
            return;
        }
        Image buffer = new Image(getDisplay(), bounds.width, bounds.height);
        GC bufferGc = new GC(buffer);
        drawGrid(bufferGc);
        // Without data only the grid is shown, and the two resources made so far are released
        // before returning.
        if (histogramData == null) {
            gc.drawImage(buffer, 0, 0);
            buffer.dispose();
            bufferGc.dispose();
            return;
        }
        HistogramScalingMath scalingMath = new HistogramScalingMath(this);
        // Used as the bin count that maps to full plot height; higher counts clip to the top.
        long maxIntensity = scalingMath.computeHistogramScaling();

        // Each channel gets its own image filled with black, so the channels can be merged
        // afterwards instead of overdrawing each other.
        Image redImage = new Image(getDisplay(), bounds.width, bounds.height);
        GC redGc = new GC(redImage);
        redGc.setBackground(background);
        redGc.fillRectangle(bounds);
        drawChannel(redGc, redColor, histogramData.getRedArray(), maxIntensity);

        Image greenImage = new Image(getDisplay(), bounds.width, bounds.height);
        GC greenGc = new GC(greenImage);
        greenGc.setBackground(background);
        greenGc.fillRectangle(bounds);
        drawChannel(greenGc, greenColor, histogramData.getGreenArray(),
            maxIntensity);

        Image blueImage = new Image(getDisplay(), bounds.width, bounds.height);
        GC blueGc = new GC(blueImage);
        blueGc.setBackground(background);
        blueGc.fillRectangle(bounds);
        drawChannel(blueGc, blueColor, histogramData.getBlueArray(),
            maxIntensity);

        ChannelMerger channelMerger = new ChannelMerger();
        final ImageData rg = channelMerger.blend(redImage.getImageData(),
            greenImage.getImageData());
        final ImageData rgb = channelMerger.blend(rg,
            blueImage.getImageData());

        ImageOverlay overlay = new ImageOverlay();
        // The grid buffer is read back as ImageData so it can be blended with the merged channels
        // before anything reaches the screen.
        ImageData composite = overlay.blend(buffer.getImageData(), rgb);

        Image compositeImage = new Image(getDisplay(), composite);
        gc.drawImage(compositeImage, 0, 0);

        // dispose images and GCs
        buffer.dispose();
        bufferGc.dispose();

        redImage.dispose();
        redGc.dispose();

        greenImage.dispose();
        greenGc.dispose();

        blueImage.dispose();
        blueGc.dispose();

        compositeImage.dispose();
    }

    private void paintHistogramBuffered(GC gc) {
        if (bounds.width <= 0 || bounds.height <= 0) {
            return;
        }
        Image buffer = new Image(getDisplay(), bounds.width, bounds.height);
        GC bufferGc = new GC(buffer);
        drawGrid(bufferGc);
        if (histogramData == null) {
            gc.drawImage(buffer, 0, 0);
            buffer.dispose();
            bufferGc.dispose();
            return;
        }
        HistogramScalingMath scalingMath = new HistogramScalingMath(this);
        long maxIntensity = scalingMath.computeHistogramScaling();

        Image redImage = new Image(getDisplay(), bounds.width, bounds.height);
        GC redGc = new GC(redImage);
        redGc.setBackground(background);
        redGc.fillRectangle(bounds);
        drawChannel(redGc, redColor, histogramData.getRedArray(), maxIntensity);

        Image greenImage = new Image(getDisplay(), bounds.width, bounds.height);
        GC greenGc = new GC(greenImage);
        greenGc.setBackground(background);
        greenGc.fillRectangle(bounds);
        drawChannel(greenGc, greenColor, histogramData.getGreenArray(),
            maxIntensity);

        Image blueImage = new Image(getDisplay(), bounds.width, bounds.height);
        GC blueGc = new GC(blueImage);
        blueGc.setBackground(background);
        blueGc.fillRectangle(bounds);
        drawChannel(blueGc, blueColor, histogramData.getBlueArray(),
            maxIntensity);

        ChannelMerger channelMerger = new ChannelMerger();
        final ImageData rg = channelMerger.blend(redImage.getImageData(),
            greenImage.getImageData());
        final ImageData rgb = channelMerger.blend(rg,
            blueImage.getImageData());

        ImageOverlay overlay = new ImageOverlay();
        ImageData composite = overlay.blend(buffer.getImageData(), rgb);

        Image compositeImage = new Image(getDisplay(), composite);
        gc.drawImage(compositeImage, 0, 0);

        // dispose images and GCs
        buffer.dispose();
        bufferGc.dispose();

        redImage.dispose();
        redGc.dispose();

        greenImage.dispose();
        greenGc.dispose();

        blueImage.dispose();
        blueGc.dispose();

        compositeImage.dispose();
    }

    /**
     * Fills bounds with the light background and draws grid lines every 9 pixels in both
     * directions from the top-left corner; bounds must already be set.
     */
    final void drawGrid(GC gc) {
        gc.setBackground(backgroundColor);
        gc.fillRectangle(bounds);

        // draw grid lines
        gc.setForeground(gridColor);
        for (int x = bounds.x; x < bounds.x + bounds.width; x = x + 9) {
            gc.drawLine(x, bounds.y, x, bounds.y + bounds.height);
        }
        for (int y = bounds.y; y < bounds.y + bounds.height; y = y + 9) {
            gc.drawLine(bounds.x, y, bounds.x + bounds.width, y);
        }
    }

    /**
     * Fills the area under the curve as one quadrilateral per pair of adjacent bins, from the
     * baseline up to the two bin tops. An empty array draws nothing, and a single bin forms no
     * pair.
     */
    final void drawChannel(GC gc, Color color, long[] data, double scale) {
        if (data.length <= 0) {
            return;
        }
        gc.setBackground(color);
        PlotDisplayMath plotMath = new PlotDisplayMath(this, data.length,
            scale);
        // The y for a value of zero is the bottom edge, so every polygon closes along the
        // baseline.
        int lastY = plotMath.valueToY(0);
        for (int i = 0; i < data.length - 1; ++i) {
            long value1 = data[i];
            int x1 = plotMath.binIndexToX(i);
            int y1 = plotMath.valueToY(value1);
            long value2 = data[i + 1];
            int x2 = plotMath.binIndexToX(i + 1);
            int y2 = plotMath.valueToY(value2);
            gc.fillPolygon(new int[] { x1, lastY, x1, y1, x2, y2, x2, lastY });
        }
    }

    private void updateBounds() {
        bounds = this.getClientArea();
    }

    public IHistogramData getHistogramData() {
        return histogramData;
    }

    /**
     * redraw only schedules a paint, so the new data is used on the next paint event.
     */
    public void setHistogramData(IHistogramData histogramData) {
        this.histogramData = histogramData;
        this.redraw();
    }

    public HistogramWidgetUnderexposureWarningToggle getUnderexposureToggle() {
        return underexposureToggle;
    }

    public HistogramWidgetOverexposureWarningToggle getOverexposureToggle() {
        return overexposureToggle;
    }

    /**
     * The height is fixed at 80 pixels whatever the hint; the width hint is returned unchanged.
     */
    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(wHint, DEFAULT_HEIGHT);
    }

    /**
     * Releases the five colors made in initColors after the widget itself is disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        backgroundColor.dispose();
        gridColor.dispose();
        redColor.dispose();
        greenColor.dispose();
        blueColor.dispose();
    }

    static class HistogramScalingMath {

        private HistogramWidget widget;

        HistogramScalingMath(HistogramWidget widget) {
            this.widget = widget;
        }

        /**
         * The integer average of the intensity bins, times six: 256 bins summing to 25600 give an
         * average of 100 and a scale of 600. An empty intensity array makes the division throw
         * ArithmeticException.
         */
        public long computeHistogramScaling() {
            long[] intensityArray = widget.histogramData.getIntensityArray();
            long avgIntensity = sumIntensities(intensityArray)
                / intensityArray.length;

            // six times the average bin count fills the plot height
            long maxScaledIntensity = 6 * avgIntensity;

            return maxScaledIntensity;
        }

        private long computeScaling(long[] d1) {
            long sum = 0;
            for (int i = 0; i < d1.length; ++i) {
                sum = sum + d1[i];
            }
            long avgIntensity = sum / d1.length;

            // six times the average bin count fills the plot height
            long maxScaledIntensity = 6 * avgIntensity;

            return maxScaledIntensity;
        }

        private static long sumIntensities(long[] intensities) {
            long sum = 0;
            for (int i = 0; i < intensities.length; ++i) {
                sum = sum + intensities[i];
            }
            return sum;
        }

    }

    /**
     * Maps bin indices to x and bin counts to y for one channel, using the widget's current
     * bounds.
     */
    static class PlotDisplayMath {

        private HistogramWidget widget;
        private int binCount;
        private double maxValue;
        private double binWidth;

        PlotDisplayMath(HistogramWidget widget, int binCount, double maxValue) {
            this.widget = widget;
            this.binCount = binCount;
            this.maxValue = maxValue;
            // Pixel width per bin as a fraction, for example 256 pixels over 256 bins gives 1.0.
            this.binWidth = widget.bounds.width / (double)binCount;
        }

        /**
         * The first bin is pinned to x 0 and the last to the right edge, so the curve spans the
         * full width. Other bins sit at their centre: bin 5 with width 1.0 gives round(5.5) = 6.
         */
        public int binIndexToX(long binIndex) {
            if (binIndex == 0) {
                return 0;
            }
            if (binIndex == binCount - 1) {
                return widget.bounds.x + widget.bounds.width;
            }
            int x = (int)Math.round(widget.bounds.x + binIndex * binWidth
                + binWidth / 2.0);
            return x;
        }

        /**
         * y grows downward, and values up to maxValue stay clear of the top PLOT_MARGIN pixels.
         * With height 80 and maxValue 600, a value of 300 gives ceil(0.5 * 70) = 35, so y = 45. A
         * value of 1200 gives 140, and 80 - 140 is clamped to 0, the top edge.
         */
        public int valueToY(long value) {
        	double usableHeight = widget.bounds.height - PLOT_MARGIN;
            double scale = value / (double)maxValue;
            int y = (int)Math.ceil(scale * usableHeight);
            y = Math.max(0, widget.bounds.height - y);
            return y;
        }

    }

}
