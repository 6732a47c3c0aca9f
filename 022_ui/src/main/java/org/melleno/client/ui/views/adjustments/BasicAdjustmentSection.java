/*
 * Builds the Basic adjustment panel: a bordered composite holding brightness, contrast and
 * saturation sliders that all report to one shared binding object. The constructor creates the
 * binding first and then the widgets, because building the widgets registers that binding as each
 * slider's listener, and the section ends by asking the binding to disable the controls.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.views.AbstractImageEditorViewSection.DefaultImageEditorViewSectionLayout;
import org.melleno.client.ui.views.AdjustmentControlsView;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;
import org.melleno.client.ui.widgets.editorslider.control.painter.ImagePainter;

public final class BasicAdjustmentSection extends AdjustmentSection {
    
    /**
     * Package-private so the binding class in this package can read and write the slider values
     * directly.
     */
    ImageEditorSliderControlsComposite brightnessSlider;
    ImageEditorSliderControlsComposite contrastSlider;
    ImageEditorSliderControlsComposite saturationSlider;
    
    /**
     * Shared by every instance because it is static; it is created once, when the class is loaded,
     * through the IconFactory singleton.
     */
    private static final Image brightnessIcon = IconFactory.getInstance().createImage("/editorslider/basic/brightness.png");
    
    /**
     * 
     * @param controlsView the {@link AdjustmentControlsView} which this section belongs to.
     */
    public BasicAdjustmentSection(AdjustmentControlsView controlsView, Composite sectionContainer) {
        super(controlsView);
        
        // Must be assigned before createSectionControl, because that method hands
        // this.paramListener to each slider and then calls disableControls on it.
        this.paramListener = new BasicAdjustmentBinding(this);
        this.createSectionControl(sectionContainer);
    }
    
    @Override
    public final String getSectionName() {
        return "Basic";
    }
    
    @Override
    protected final void createSectionControl(Composite container) {
        // The arguments 14 and defaultBorderColor are passed unchanged to BorderedComposite;
        // defaultBorderColor comes from the AdjustmentSection superclass.
        this.sectionComposite = new BorderedComposite(container, SWT.NONE, 14, defaultBorderColor);
        this.sectionComposite.setLayout(new DefaultImageEditorViewSectionLayout());
        
        brightnessSlider = new ImageEditorSliderControlsComposite(this.sectionComposite, "Brightness", getControlFullName("Brightness"));
        // Only the brightness slider gets an icon strip painter; contrast and saturation keep the
        // slider's own default look.
        brightnessSlider.setStripPainter(new ImagePainter(brightnessIcon));
        brightnessSlider.addParamListener(this.paramListener);
        
        contrastSlider = new ImageEditorSliderControlsComposite(this.sectionComposite, "Contrast", getControlFullName("Contrast"));
        contrastSlider.addParamListener(this.paramListener);
        
        saturationSlider = new ImageEditorSliderControlsComposite(this.sectionComposite, "Saturation", getControlFullName("Saturation"));
        saturationSlider.addParamListener(this.paramListener);
        
        // Controls start disabled; they only become active when the binding later loads a
        // parameter set.
        this.paramListener.disableControls();
    }
}
