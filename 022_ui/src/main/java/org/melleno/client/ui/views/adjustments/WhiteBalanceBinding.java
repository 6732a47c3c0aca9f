/*
 * Binds the temperature and tint sliders of a WhiteBalanceSection to an image adjustments
 * parameter. Loading rounds a temperature that is present to the nearest int before setting it.
 * Saving writes both slider values back as ints.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.core.imaging.IImageAdjustmentsParameter;

final class WhiteBalanceBinding extends AbstractAdjustmentBinding
{
	private WhiteBalanceSection controls;
	
	//-------------------------------------------------------------------------
	WhiteBalanceBinding(WhiteBalanceSection controls)
	{
		super(controls);
		
		this.controls = controls;
	}

	@Override
	public final void loadParameter(IImageAdjustmentsParameter param)
	{
		// falls back to 5000 when the parameter carries no temperature
		int t = 5000;
		{
			// The Double is checked for null before unboxing, because unboxing a null Double
			// inside Math.round would throw a NullPointerException.
			final Double temp = param.getTemperature();
			if (temp != null)
			{
				// Math.round on a double returns a long, hence the int cast; for example, 5321.6
				// becomes 5322.
				t = (int)Math.round(temp);
			}
		}
		controls.temperatureSlider.setAdjustmentValue(t);
		controls.temperatureSlider.setEnabled(true);
		
		// Tint is passed straight through with no null check, unlike temperature.
		controls.tintSlider.setAdjustmentValue(param.getTint());
		controls.tintSlider.setEnabled(true);
	}
	
	@Override
	public final void disableControls()
	{
		controls.temperatureSlider.setEnabled(false);
		controls.tintSlider.setEnabled(false);
	}

	@Override
	public final void resetControls()
	{
		controls.temperatureSlider.resetAdjustmentValue();
		controls.tintSlider.resetAdjustmentValue();
	}

	@Override
	public final void saveParameter(IImageAdjustmentsParameter param)
	{
		param.setTemperature(controls.temperatureSlider.getAdjustmentValueAsInt());
		param.setTint(controls.tintSlider.getAdjustmentValueAsInt());
	}
}
