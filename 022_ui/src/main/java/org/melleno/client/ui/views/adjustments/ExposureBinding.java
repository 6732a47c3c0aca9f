/*
 * Binds the exposure and blacks sliders of an ExposureSection to an image adjustments parameter.
 * When the HighlightRecovery add-on is enabled, the highlight recovery slider is bound as well.
 * Each of the four methods asks the add-on manager from PGRuntime on every call, so the recovery
 * slider is read, written, enabled, disabled or reset only while that add-on reports enabled.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.PGRuntime;
import org.melleno.client.core.imaging.IImageAdjustmentsParameter;

final class ExposureBinding extends AbstractAdjustmentBinding
{
	/**
	 * Concrete section kept beside the superclass copy so its sliders can be reached by name.
	 */
	private ExposureSection controls;
	
	//-------------------------------------------------------------------------
	ExposureBinding(ExposureSection controls)
	{
		super(controls);

		this.controls = controls;
	}

	@Override
	public final void loadParameter(IImageAdjustmentsParameter param)
	{
		controls.exposureSlider.setAdjustmentValue(param.getExposure());
		controls.exposureSlider.setEnabled(true);
		
		controls.blacksSlider.setAdjustmentValue(param.getBlacks());
		controls.blacksSlider.setEnabled(true);
		
		// With the add-on off, neither the recovery slider nor param.getRecovery is touched during
		// loading.
		if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.adjustment.exposure.HighlightRecovery"))
		{
			controls.highlightRecoverySlider.setAdjustmentValue(param.getRecovery());
			controls.highlightRecoverySlider.setEnabled(true);
		}
	}
	
	@Override
	public final void disableControls()
	{
		controls.exposureSlider.setEnabled(false);
		controls.blacksSlider.setEnabled(false);
		
		// The same add-on test guards the recovery slider in every method, so it stays consistent
		// with loadParameter.
		if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.adjustment.exposure.HighlightRecovery"))
		{
			controls.highlightRecoverySlider.setEnabled(false);
		}
	}

	@Override
	public final void resetControls()
	{
		controls.exposureSlider.resetAdjustmentValue();
		controls.blacksSlider.resetAdjustmentValue();
		
		if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.adjustment.exposure.HighlightRecovery"))
		{
			controls.highlightRecoverySlider.resetAdjustmentValue();
		}
	}

	@Override
	public final void saveParameter(IImageAdjustmentsParameter param)
	{
		// Exposure is read as a double, while blacks and recovery are read as ints.
		param.setExposure(controls.exposureSlider.getAdjustmentValueAsDouble());
		param.setBlacks(controls.blacksSlider.getAdjustmentValueAsInt());
		
		if (PGRuntime.getInstance().getAddOnManager().isEnabled("org.melleno.addon.imaging.adjustment.exposure.HighlightRecovery"))
		{
			param.setRecovery(controls.highlightRecoverySlider.getAdjustmentValueAsInt());
		}
	}
}
