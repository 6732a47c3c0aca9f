/*
 * Builds the Black & White panel: an Enable checkbox, red, green and blue channel sliders, and a
 * Link values checkbox. The channel defaults of 30, 59 and 11 add up to 100. The sliders report to
 * a BlackAndWhiteControlBinding, and the two checkboxes report through their own listeners that
 * receive this section. The binding keeps the section's rgbLinked flag and linkedSum total, which
 * hold the three channel values at a fixed total while linking is on.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.infrastructure.icon.IconFactory;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.views.AdjustmentControlsView;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;
import org.melleno.client.ui.widgets.editorslider.control.painter.ImagePainter;

public final class BlackAndWhiteAdjustmentSection extends AdjustmentSection {
    
    /**
     * Button which enables the grayscale adjustment.
     */
    Button enableButton;
    
    /**
     * Grayscale mixer red channel adjustment.
     */
    ImageEditorSliderControlsComposite redSlider;
    
    /**
     * Grayscale mixer green channel adjustment.
     */
    ImageEditorSliderControlsComposite greenSlider;
    
    /**
     * Grayscale mixer blue channel adjustment.
     */
    ImageEditorSliderControlsComposite blueSlider;
    
    /**
     * Button which links the channels so that their sum stays constant.
     */
    Button linkValuesButton;
    
    /**
     * With these defaults linkedSum starts at 30 + 59 + 11 = 100. The binding's loadParameter
     * repeats the same numbers as literals for null channel values, so a change must be made in
     * both places.
     */
    private static final int defaultRed = 30;
    private static final int defaultGreen = 59;
    private static final int defaultBlue = 11;
    private static final boolean defaultLinked = true;
    
    /**
     * The red, green and blue IDs are given to the sliders through setParamId. The binding
     * compares incoming IDs against the same strings written as literals, so these must stay
     * identical for linked adjustment to work.
     */
    private static final String paramIdEnabled = "org.melleno.imaging.adjustment.grayscale.Enabled";
    private static final String paramIdRed = "org.melleno.imaging.adjustment.grayscale.Red";
    private static final String paramIdGreen = "org.melleno.imaging.adjustment.grayscale.Green";
    private static final String paramIdBlue = "org.melleno.imaging.adjustment.grayscale.Blue";
    private static final String paramIdLinkRgb = "org.melleno.imaging.adjustment.grayscale.LinkRgb";
    
    /**
     * Written by the binding's loadParameter, and read in its paramChanging and paramChanged to
     * decide whether to rebalance the channels.
     */
    boolean rgbLinked;
    /**
     * The red + green + blue total that linked adjustment keeps constant. It is only recomputed
     * when parameters load with linking on, or when the link checkbox is turned on.
     */
    int linkedSum;
    
    private static final Image redIcon = IconFactory.getInstance().createImage("/editorslider/grayscalemixer/red.png");
    private static final Image greenIcon = IconFactory.getInstance().createImage("/editorslider/grayscalemixer/green.png");
    private static final Image blueIcon = IconFactory.getInstance().createImage("/editorslider/grayscalemixer/blue.png");
    
    /**
     * 
     * @param controlsView the {@link AdjustmentControlsView} which this section belongs to.
     */
    public BlackAndWhiteAdjustmentSection(AdjustmentControlsView controlsView, Composite sectionContainer) {
        super(controlsView);
        
        // The binding must exist before createSectionControl, which registers it on each slider
        // and calls its disableControls.
        this.paramListener = new BlackAndWhiteControlBinding(this);
        this.createSectionControl(sectionContainer); 
    }
    
    @Override
    public final String getSectionName() {
        return "Black & White";
    }
    
    @Override
    protected final void createSectionControl(Composite container) {
        this.sectionComposite = new BorderedComposite(container, SWT.NONE, 14, defaultBorderColor);
        this.sectionComposite.setLayout(new GridLayout(1, true));
        
        // A check-style button. Its selection is the enabled flag that the binding saves into the
        // parameter set.
        this.enableButton = new Button(this.sectionComposite, SWT.CHECK);
        this.enableButton.setText("Enable");
        
        GridData enableButtonGridData = new GridData();
        enableButtonGridData.horizontalAlignment = SWT.LEFT;
        this.enableButton.setLayoutData(enableButtonGridData);
        
        // Toggling this checkbox is expected to reach the binding's onEnabledToggled, which
        // enables the channel controls and notifies the controller.
        this.enableButton.addSelectionListener(new ToggleSelectionListener(this));
        
        // This single GridData object is set on all three channel sliders: each fills the width
        // and is anchored to the top without growing vertically.
        GridData channelSliderGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
        
        // The extra constructor argument gives the slider its default value, here defaultRed.
        this.redSlider = new ImageEditorSliderControlsComposite(this.sectionComposite, "Red", getControlFullName("Red"), defaultRed);
        this.redSlider.setStripPainter(new ImagePainter(redIcon));
        // The ID set here is what the slider passes back to paramChanging and paramChanged,
        // letting the binding tell which channel moved.
        this.redSlider.setParamId(paramIdRed);
        this.redSlider.setLayoutData(channelSliderGridData);
        this.redSlider.addParamListener(this.paramListener);
        
        this.greenSlider = new ImageEditorSliderControlsComposite(this.sectionComposite, "Green", getControlFullName("Green"), defaultGreen);
        this.greenSlider.setStripPainter(new ImagePainter(greenIcon));
        this.greenSlider.setParamId(paramIdGreen);
        this.greenSlider.setLayoutData(channelSliderGridData);
        this.greenSlider.addParamListener(this.paramListener);
        
        this.blueSlider = new ImageEditorSliderControlsComposite(this.sectionComposite, "Blue", getControlFullName("Blue"), defaultBlue);
        this.blueSlider.setStripPainter(new ImagePainter(blueIcon));
        this.blueSlider.setParamId(paramIdBlue);
        this.blueSlider.setLayoutData(channelSliderGridData);
        this.blueSlider.addParamListener(this.paramListener);

        this.linkValuesButton = new Button(this.sectionComposite, SWT.CHECK);
        this.linkValuesButton.setText("Link values");
        
        GridData linkButtonGridData = new GridData();
        linkButtonGridData.horizontalAlignment = SWT.RIGHT;
        
        this.linkValuesButton.setLayoutData(linkButtonGridData);
        // Starts checked, matching the true default the binding uses when the parameter set has no
        // link flag.
        this.linkValuesButton.setSelection(defaultLinked);
        
        // Toggling this checkbox is expected to reach the binding's onLinkToggled.
        this.linkValuesButton.addSelectionListener(new GrayscaleLinkListener(this));
        
        // Disables every control, including the Enable checkbox, until parameters are loaded.
        this.paramListener.disableControls();
    }
    
}
