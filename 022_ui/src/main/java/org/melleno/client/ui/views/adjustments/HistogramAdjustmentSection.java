package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.PGRuntime;
import org.melleno.client.service.imaging.histogram.IHistogramData;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.views.AdjustmentControlsView;
import org.melleno.client.ui.widgets.histogram.HistogramWidget;
import org.melleno.client.ui.widgets.histogram.HistogramWidgetOverexposureWarningToggle;
import org.melleno.client.ui.widgets.histogram.HistogramWidgetUnderexposureWarningToggle;

/**
 * Adjustment section for the histogram display and its toggles for the
 * underexposure and overexposure warning indicators.
 */
public final class HistogramAdjustmentSection extends AdjustmentSection {
    
    private HistogramWidget histogramWidget;
    
    HistogramWidgetUnderexposureWarningToggle underexposureToggle;
    HistogramWidgetOverexposureWarningToggle overexposureToggle;
    
    private static String paramIdUnderexposure = "org.melleno.imaging.control.exposurewarnings.UnderexposureEnabled";
    private static String paramIdOverexposure = "org.melleno.imaging.control.exposurewarnings.OverexposureEnabled";

    /**
     * 
     * @param controlsView the {@link AdjustmentControlsView} which this section belongs to.
     */
    public HistogramAdjustmentSection(AdjustmentControlsView controlsView, Composite sectionContainer) {
        super(controlsView);
        
        this.paramListener = new ExposureWarningsControlBinding(this);
        this.createSectionControl(sectionContainer);
    }
    
    @Override
    public final String getSectionName() {
        return "Histogram";
    }
    
    @Override
    protected final void createSectionControl(Composite container) {
        this.sectionComposite = new BorderedComposite(container, SWT.NONE, 14, defaultBorderColor);
        this.sectionComposite.setLayout(new FillLayout());
        
        histogramWidget = new HistogramWidget(sectionComposite, SWT.NONE);
        underexposureToggle = histogramWidget.getUnderexposureToggle();
        overexposureToggle = histogramWidget.getOverexposureToggle();

        if (PGRuntime.getInstance().getAddOnManager().
               isEnabled("org.melleno.addon.imaging.overlay.ExposureWarnings")) {
            underexposureToggle.addSelectionListener(new UnderexposureToggleListener(this));
            overexposureToggle.addSelectionListener(new OverexposureToggleListener(this));
        }
    }
    
    @Override
    public final void dispose() {
        super.dispose();
    }
    
    /**
     * Updates the displayed histogram with a new set of histogram data.
     * 
     * @param data {@link IHistogramData} containing the rendered histogram data
     */
    public final void updateHistogram(IHistogramData data) {
        if (histogramWidget != null && !histogramWidget.isDisposed()) {
            histogramWidget.setHistogramData(data);
        }
    }
    
    /**
     * Applies the specified histogram data to the displayed histogram widget.
     * 
     * @param data histogram data which was rendered for the current image data
     */
    private void applyHistogramData(IHistogramData data) {
        if (histogramWidget != null && !histogramWidget.isDisposed()) {
            histogramWidget.setHistogramData(data);
        }
    }

}
