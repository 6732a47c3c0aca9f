/*
 * Moves hue and saturation values for six colour ranges (red, yellow, green, cyan, blue, magenta)
 * between an IImageAdjustmentsParameter and the sliders of a ColorSection. loadParameter copies
 * values into the sliders and enables them along with their labels. disableControls greys them all
 * out, and resetControls returns the sliders to their reset values. saveParameter writes the
 * slider values back into the parameter. The same ColorSection is passed to the superclass and
 * also kept in a typed field, so its slider and label fields can be reached directly.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.core.imaging.IImageAdjustmentsParameter;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;

/**
 * Loads all the parameter values of hsl color image data
 * into the editor slider controls.
 */
final class HslControlsBinding extends AbstractAdjustmentBinding {
    
    
    /**
     * Typed reference to the section whose hue and saturation labels and sliders every method here
     * reads or writes.
     */
    private ColorSection controls;
    
    HslControlsBinding(ColorSection controls) {
        // The section is handed to the superclass too, so both levels work on the same set of
        // controls.
        super(controls);
        this.controls = controls;
    }

    
    /** @inheritDoc */
    @Override
    public final void loadParameter(final IImageAdjustmentsParameter parameter) {
        
        // Each group's label is enabled before its sliders, and setSliderValue enables each
        // slider, so a load undoes an earlier disableControls.
        controls.hueLabel.setEnabled(true);
        setSliderValue(controls.redHueSlider, parameter.getHslColorRedHue(), 0.);
        setSliderValue(controls.yellowHueSlider, parameter.getHslColorYellowHue(), 0.);
        setSliderValue(controls.greenHueSlider, parameter.getHslColorGreenHue(), 0.);
        setSliderValue(controls.cyanHueSlider, parameter.getHslColorCyanHue(), 0.);
        setSliderValue(controls.blueHueSlider, parameter.getHslColorBlueHue(), 0.);
        setSliderValue(controls.magentaHueSlider, parameter.getHslColorMagentaHue(), 0.);
        
        controls.saturationLabel.setEnabled(true);
        setSliderValue(controls.redSaturationSlider, parameter.getHslColorRedSaturation(), 0.);
        setSliderValue(controls.yellowSaturationSlider, parameter.getHslColorYellowSaturation(), 0.);
        setSliderValue(controls.greenSaturationSlider, parameter.getHslColorGreenSaturation(), 0.);
        setSliderValue(controls.cyanSaturationSlider, parameter.getHslColorCyanSaturation(), 0.);
        setSliderValue(controls.blueSaturationSlider, parameter.getHslColorBlueSaturation(), 0.);
        setSliderValue(controls.magentaSaturationSlider, parameter.getHslColorMagentaSaturation(), 0.);
        
    }
    

    
    /**
     * Sets the slider from a value that may be missing. A null Double shows as 0, so an unset red
     * hue loads as 0 instead of failing on unboxing, and the slider is enabled afterwards.
     */
    private static void setSliderValue(final ImageEditorSliderControlsComposite slider, final Double value, final double defaultValue) {
        slider.setAdjustmentValue(value != null ? value.doubleValue() : 0.);
        slider.setEnabled(true);        
    }

    
    /** @inheritDoc */
    @Override
    public final void disableControls() {
        
        // Mirrors loadParameter: the label and all six sliders of each group are disabled, while
        // their current values are left as they are.
        controls.hueLabel.setEnabled(false);
        controls.redHueSlider.setEnabled(false);
        controls.yellowHueSlider.setEnabled(false);
        controls.greenHueSlider.setEnabled(false);
        controls.cyanHueSlider.setEnabled(false);
        controls.blueHueSlider.setEnabled(false);
        controls.magentaHueSlider.setEnabled(false);
        
        controls.saturationLabel.setEnabled(false);
        controls.redSaturationSlider.setEnabled(false);
        controls.yellowSaturationSlider.setEnabled(false);
        controls.greenSaturationSlider.setEnabled(false);
        controls.cyanSaturationSlider.setEnabled(false);
        controls.blueSaturationSlider.setEnabled(false);
        controls.magentaSaturationSlider.setEnabled(false);
    }


    /** @inheritDoc */
    @Override
    public final void resetControls() {
        // Only slider values are reset; labels and enabled state are untouched, so a disabled
        // section stays disabled after a reset.
        controls.redHueSlider.resetAdjustmentValue();
        controls.yellowHueSlider.resetAdjustmentValue();
        controls.greenHueSlider.resetAdjustmentValue();
        controls.cyanHueSlider.resetAdjustmentValue();
        controls.blueHueSlider.resetAdjustmentValue();
        controls.magentaHueSlider.resetAdjustmentValue();
        
        controls.redSaturationSlider.resetAdjustmentValue();
        controls.yellowSaturationSlider.resetAdjustmentValue();
        controls.greenSaturationSlider.resetAdjustmentValue();
        controls.cyanSaturationSlider.resetAdjustmentValue();
        controls.blueSaturationSlider.resetAdjustmentValue();
        controls.magentaSaturationSlider.resetAdjustmentValue();
    }


    /** @inheritDoc */
    @Override
    public final void saveParameter(final IImageAdjustmentsParameter parameter) {
        
        // Each setter receives the slider's current value as a Double.
        parameter.setHslColorRedHue(controls.redHueSlider.getAdjustmentValueAsDouble());
        parameter.setHslColorYellowHue(controls.yellowHueSlider.getAdjustmentValueAsDouble());
        parameter.setHslColorGreenHue(controls.greenHueSlider.getAdjustmentValueAsDouble());
        parameter.setHslColorCyanHue(controls.cyanHueSlider.getAdjustmentValueAsDouble());
        parameter.setHslColorBlueHue(controls.blueHueSlider.getAdjustmentValueAsDouble());
        parameter.setHslColorMagentaHue(controls.magentaHueSlider.getAdjustmentValueAsDouble());
        
        parameter.setHslColorRedSaturation(controls.redSaturationSlider.getAdjustmentValueAsDouble());
        parameter.setHslColorYellowSaturation(controls.yellowSaturationSlider.getAdjustmentValueAsDouble());
        parameter.setHslColorGreenSaturation(controls.greenSaturationSlider.getAdjustmentValueAsDouble());
        parameter.setHslColorCyanSaturation(controls.cyanSaturationSlider.getAdjustmentValueAsDouble());
        parameter.setHslColorBlueSaturation(controls.blueSaturationSlider.getAdjustmentValueAsDouble());
        parameter.setHslColorMagentaSaturation(controls.magentaSaturationSlider.getAdjustmentValueAsDouble());
        
        // This section has no lightness sliders, so every lightness value is written as 0,
        // replacing whatever the parameter held before.
        parameter.setHslColorRedLightness(0.);
        parameter.setHslColorYellowLightness(0.);
        parameter.setHslColorGreenLightness(0.);
        parameter.setHslColorCyanLightness(0.);
        parameter.setHslColorBlueLightness(0.);
        parameter.setHslColorMagentaLightness(0.);
        
    }

}
