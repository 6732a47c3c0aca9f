/*
 * Links the Sharpen section's single blur/sharpen slider to the blur/sharpen value of an
 * IImageAdjustmentsParameter. It loads and saves that value, resets the slider, and toggles
 * whether it is enabled.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.core.imaging.IImageAdjustmentsParameter;

/**
 * Binds the controls for the Blur/Sharpen adjustment section with their parameter values.
 */
final class BlurSharpenControlBinding extends AbstractAdjustmentBinding {
	
	private SharpenSection section;
	
	BlurSharpenControlBinding(SharpenSection section) {
		super(section);
		this.section = section;
	}
	
	@Override
	public final void loadParameter(IImageAdjustmentsParameter param) {
		// The parameter value is passed straight to the slider with no null fallback, and loading
		// is also what re-enables the slider.
		this.section.sharpenSlider.setAdjustmentValue(param.getBlurSharpen());
        this.section.sharpenSlider.setEnabled(true);
	}
	
	@Override
	public final void disableControls() {
		this.section.sharpenSlider.setEnabled(false);
	}
	
	@Override
	public final void resetControls() {
		// Resets only the slider value; whether the slider is enabled is not changed.
		this.section.sharpenSlider.resetAdjustmentValue();
	}
	
	@Override
	public final void saveParameter(IImageAdjustmentsParameter param) {
		param.setBlurSharpen(this.section.sharpenSlider.getAdjustmentValueAsInt());
	}
	
}
