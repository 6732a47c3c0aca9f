/*
 * Builds the Vignetting panel: amount, extent, an optional roundness slider and transition
 * sliders, each with its own value scale, all reporting to one VignetteSync listener. The listener
 * is created before the widgets because building them registers it on every slider and then
 * disables the controls. The roundness slider exists only when its add-on is enabled at build
 * time, so that field stays null otherwise and any code using it must check for that.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.PGRuntime;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.views.AbstractImageEditorViewSection.DefaultImageEditorViewSectionLayout;
import org.melleno.client.ui.views.AdjustmentControlsView;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;
import org.melleno.client.ui.widgets.editorslider.formatter.NonNegativeIntegerDisplayableValueFormatter;
import org.melleno.client.ui.widgets.editorslider.range.LinearScale;
import org.melleno.client.ui.widgets.editorslider.control.painter.ImagePainter;

public final class VignettingAdjustmentSection extends AdjustmentSection {
    
    boolean loaded = false;
    
    ImageEditorSliderControlsComposite amountSlider;
    ImageEditorSliderControlsComposite extentSlider;
    ImageEditorSliderControlsComposite roundnessSlider;
    ImageEditorSliderControlsComposite transitionSlider;
    
    /**
     * Static, so all sections share one amount icon, loaded once through the IconFactory
     * singleton.
     */
    private static final Image amountIcon = IconFactory.getInstance().createImage("/editorslider/vignetting/amount.png");
     
    /**
     * The extent and transition sliders start at 50, the middle of the extent scale and inside the
     * 15 to 100 transition range.
     */
    private static final int defaultExtent = 50;
    private static final int minExtent = 0;
    
    private static final int defaultTransition = 50;
    private static final int minTransition = 0;

    /**
     * 
     * @param controlsView the {@link AdjustmentControlsView} which this section belongs to.
     */
    public VignettingAdjustmentSection(AdjustmentControlsView controlsView, Composite sectionContainer) {
        super(controlsView);
        
        // Assigned before createSectionControl, which passes it to each slider's addParamListener
        // and calls its disableControls.
        this.paramListener = new VignetteSync(this);
        this.createSectionControl(sectionContainer);
    }
    
    @Override
    public final String getSectionName() {
        return "Vignetting";
    }
    
    @Override
    protected final void createSectionControl(Composite container) {
        this.sectionComposite = new BorderedComposite(container, SWT.NONE, 14, defaultBorderColor);
        this.sectionComposite.setLayout(new DefaultImageEditorViewSectionLayout());
        
        // Amount is centred on zero with a range of -100 to 100, and starts at 0.0.
        LinearScale amountScale = new LinearScale(-100.0, 100.0);
        this.amountSlider = new ImageEditorSliderControlsComposite(this.sectionComposite, "Amount", getControlFullName("Amount"), 0.0d, amountScale);
        this.amountSlider.setStripPainter(new ImagePainter(amountIcon));
        this.amountSlider.addParamListener(this.paramListener);
        
        LinearScale extentScale = new LinearScale(0.0, 100.0);
        // The extent and transition sliders each get their own non-negative integer formatter for
        // their displayed value.
        NonNegativeIntegerDisplayableValueFormatter extentValueFormatter = new NonNegativeIntegerDisplayableValueFormatter();
        this.extentSlider = new ImageEditorSliderControlsComposite(this.sectionComposite, "Extent", getControlFullName("Extent"), defaultExtent, extentScale);
        this.extentSlider.setDisplayableValueFormatter(extentValueFormatter);
        this.extentSlider.addParamListener(this.paramListener);
        
        // Checked once, while the widgets are built; enabling the add-on later does not add the
        // slider to an existing section.
        if (PGRuntime.getInstance().getAddOnManager().
                isEnabled("org.melleno.addon.imaging.adjustment.vignetting.Roundness")) {
            LinearScale roundnessScale = new LinearScale(-100.0, 100.0);
            this.roundnessSlider = new ImageEditorSliderControlsComposite(this.sectionComposite, "Roundness", getControlFullName("Roundness"), 0.0d, roundnessScale);
            this.roundnessSlider.addParamListener(this.paramListener);
        }
        
        // The lower bound works out to 100 - 85 = 15, so this scale runs from 15 to 100 while the
        // default of 50 lies inside it.
        LinearScale transitionScale = new LinearScale(100.0 - 85.0, 100.0);
        NonNegativeIntegerDisplayableValueFormatter transitionValueFormatter = new NonNegativeIntegerDisplayableValueFormatter();
        this.transitionSlider = new ImageEditorSliderControlsComposite(this.sectionComposite, "Transition", getControlFullName("Transition"), defaultTransition, transitionScale);
        this.transitionSlider.setDisplayableValueFormatter(transitionValueFormatter);
        this.transitionSlider.addParamListener(this.paramListener);
        
        // Every slider built above, roundness included when present, starts disabled until
        // parameters are loaded.
        this.paramListener.disableControls();
    }
    
}
