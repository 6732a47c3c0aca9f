/*
 * Binds the single gamma slider of a GammaSection to an image adjustments parameter. Loading sets
 * the slider and enables it, saving writes its value back as an int, and disable and reset act on
 * that one slider.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.core.imaging.IImageAdjustmentsParameter;

final class GammaBinding extends AbstractAdjustmentBinding
{
	private GammaSection controls;
	
	//-------------------------------------------------------------------------
	GammaBinding(GammaSection controls)
	{
		super(controls);
		
		this.controls = controls;
	}

	@Override
	public final void loadParameter(IImageAdjustmentsParameter param)
	{
		controls.gammaSlider.setAdjustmentValue(param.getGamma());
		controls.gammaSlider.setEnabled(true);
	}

	@Override
	public final void disableControls()
	{
		controls.gammaSlider.setEnabled(false);
	}

	@Override
	public final void resetControls()
	{
		controls.gammaSlider.resetAdjustmentValue();
	}

	@Override
	public final void saveParameter(IImageAdjustmentsParameter param)
	{
		// The gamma value is read through getAdjustmentValueAsInt before being stored.
		param.setGamma(controls.gammaSlider.getAdjustmentValueAsInt());
	}
}
