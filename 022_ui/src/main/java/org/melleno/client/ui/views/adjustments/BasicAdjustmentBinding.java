/*
 * Keeps the brightness, contrast and saturation sliders of a BasicAdjustmentSection in step with
 * an image adjustments parameter. loadParameter copies the three values into the sliders and
 * enables them. saveParameter writes the slider values back as ints. disableControls and
 * resetControls act on all three sliders together.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.core.imaging.IImageAdjustmentsParameter;

public final class BasicAdjustmentBinding extends AbstractAdjustmentBinding
{
	/**
	 * The same section object passed to the superclass constructor, kept here with its concrete
	 * type so the three slider fields can be reached by name.
	 */
	private BasicAdjustmentSection controls;

	//-------------------------------------------------------------------------
	public BasicAdjustmentBinding(BasicAdjustmentSection controls)
	{
		super(controls);
		
		this.controls = controls;
	}

	@Override
	public final void loadParameter(IImageAdjustmentsParameter param)
	{
		controls.brightnessSlider.setAdjustmentValue(param.getBrightness());
		controls.contrastSlider.setAdjustmentValue(param.getContrast());
		controls.saturationSlider.setAdjustmentValue(param.getSaturation());

		// Enabling happens only after the values are set, so a slider becomes usable already
		// showing the loaded value.
		controls.brightnessSlider.setEnabled(true);
		controls.contrastSlider.setEnabled(true);
		controls.saturationSlider.setEnabled(true);
	}
	
	@Override
	public final void disableControls()
	{
		controls.brightnessSlider.setEnabled(false);
		controls.contrastSlider.setEnabled(false);
		controls.saturationSlider.setEnabled(false);
	}

	@Override
	public final void resetControls()
	{
		controls.brightnessSlider.resetAdjustmentValue();
		controls.contrastSlider.resetAdjustmentValue();
		controls.saturationSlider.resetAdjustmentValue();
	}

	@Override
	public final void saveParameter(IImageAdjustmentsParameter param)
	{
		param.setBrightness(controls.brightnessSlider.getAdjustmentValueAsInt());
		param.setContrast(controls.contrastSlider.getAdjustmentValueAsInt());
		param.setSaturation(controls.saturationSlider.getAdjustmentValueAsInt());
	}
}
