/*
 * Keeps the vignette sliders and an adjustments parameter set in step. A section-wide loaded flag
 * and the amount value together decide which sliders are usable. Loading sets the flag, fills each
 * slider from the parameter set or a fallback, and then updates the enabled states. Disabling
 * clears the flag, so the extent, roundness and transition sliders stay off until the next load.
 * Any change to a parameter updates the enabled states again, so those sliders are only usable
 * while the amount is nonzero.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.PGRuntime;
import org.melleno.client.core.imaging.IImageAdjustmentsParameter;
import org.melleno.client.ui.widgets.editorslider.ImageEditorSliderControlsComposite;

final class VignetteSync extends
	AbstractAdjustmentBinding
{	
	private VignettingAdjustmentSection section;
	
	VignetteSync(
			VignettingAdjustmentSection section)
	{
		super(section);
		
		this.section = section;
	}
	
	@Override
	public final void loadParameter(IImageAdjustmentsParameter adjustments)
	{
		// Set first so that updateEnabledStates at the end of this method can turn on the
		// dependent sliders.
		section.loaded = true;
		
		// Missing values fall back to amount 0, extent 50, roundness 0 and transition 50.
		setSliderValue(
				section.amountSlider,
				adjustments.getVignetteAmount(),
				0);
		// Amount is always enabled after a load because it is the slider that unlocks the others.
		section.amountSlider.setEnabled(true);
			
		setSliderValue(
				section.extentSlider,
				adjustments.getVignetteSize(),
				50);
		
		// Roundness is only touched when its add-on is enabled, because the slider may not exist
		// otherwise.
		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(AdjustmentAddOns.ROUNDNESS_ADDON))
		{
			setSliderValue(
					section.roundnessSlider,
					adjustments.getVignetteRoundness(),
					0);
		}
		
		setSliderValue(
				section.transitionSlider,
				adjustments.getVignetteFeather(),
				50);
		
		// Runs after every value is set, so the enabled states match the amount just loaded.
		updateEnabledStates();
	}
	
	private static void setSliderValue(
			ImageEditorSliderControlsComposite slider,
			Double value,
			int defaultFallbackValue)
	{
		// A null value, for example a vignette size that was never stored, is replaced by the
		// fallback, such as 50.
		double sliderValue =
			(value != null) ?
					value.doubleValue() :
					defaultFallbackValue;
		slider.setAdjustmentValue(sliderValue);
	}

	@Override
	public final void disableControls()
	{
		// Clearing the flag stops later parameter changes from turning the dependent sliders back
		// on.
		section.loaded = false;
		section.amountSlider.setEnabled(false);
		section.extentSlider.setEnabled(false);
		
		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(AdjustmentAddOns.ROUNDNESS_ADDON))
		{
			section.roundnessSlider.setEnabled(false);
		}
		
		section.transitionSlider.setEnabled(false);
	}
	
	@Override
	public final void resetControls()
	{
		// Each slider goes back to its own default value, not to the fallbacks used when loading.
		section.amountSlider.resetAdjustmentValue();
		section.extentSlider.resetAdjustmentValue();
		
		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(AdjustmentAddOns.ROUNDNESS_ADDON))
		{
			section.roundnessSlider.resetAdjustmentValue();
		}
		
		section.transitionSlider.resetAdjustmentValue();
		
		// Needed because resetting the amount can change whether the other sliders are usable.
		updateEnabledStates();
	}

	@Override
	public final void paramChanged(String paramUri, String historyItemName)
	{
		// The base class handles the change first, then the enabled states follow the new amount.
		super.paramChanged(paramUri, historyItemName);
		updateEnabledStates();		
	}
	
	@Override
	public final void paramChanging(String paramUri)
	{
		super.paramChanging(paramUri);
		updateEnabledStates();
	}
	
	private void updateEnabledStates()
	{
		// The amount is compared as an int, so any value that converts to 0 disables the other
		// sliders even after a load.
		if (section.amountSlider.getAdjustmentValueAsInt() == 0)
		{
			section.extentSlider.setEnabled(false);
			
			if (PGRuntime
					.getInstance()
					.getAddOnManager()
					.isEnabled(AdjustmentAddOns.ROUNDNESS_ADDON))
			{
				section.roundnessSlider.setEnabled(false);
			}
			
			section.transitionSlider.setEnabled(false);
		}
		else
		{
			// With a nonzero amount, the other sliders are enabled only if parameters have been
			// loaded and not disabled since.
			section.extentSlider.setEnabled(section.loaded);
			
			if (PGRuntime
					.getInstance()
					.getAddOnManager()
					.isEnabled(AdjustmentAddOns.ROUNDNESS_ADDON))
			{
				section.roundnessSlider.setEnabled(section.loaded);
			}
			
			section.transitionSlider.setEnabled(section.loaded);
		}
	}
	
	@Override
	public final void saveParameter(IImageAdjustmentsParameter adjustments)
	{
		// All values are saved whether or not their sliders are enabled, so extent and transition
		// are kept even when the amount is 0.
		adjustments.setVignetteAmount(
				section.amountSlider.getAdjustmentValueAsDouble());
		adjustments.setVignetteSize(
				section.extentSlider.getAdjustmentValueAsDouble());
		
		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(AdjustmentAddOns.ROUNDNESS_ADDON))
		{
			adjustments.setVignetteRoundness(
					section.roundnessSlider.getAdjustmentValueAsDouble());
		}
		
		adjustments.setVignetteFeather(
				section.transitionSlider.getAdjustmentValueAsDouble());
	}
}
