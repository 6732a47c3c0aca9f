/*
 * Moves the highlights and shadows values from an adjustments parameter set into the section's two
 * sliders and disables them on request. Reset and save do nothing here, so slider values are never
 * written back into a parameter set.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.core.imaging.IImageAdjustmentsParameter;

final class HighlightsShadowsSync extends
	AbstractAdjustmentBinding
{	
	private HighlightsShadowsSection section;
	
	HighlightsShadowsSync(
			HighlightsShadowsSection section)
	{
		super(section);
		
		this.section = section;
	}
	
	@Override
	public final void loadParameter(IImageAdjustmentsParameter adjustments)
	{
		// Loading sets the values only; it does not re-enable sliders that disableControls turned
		// off.
		section.highlightsSlider.setAdjustmentValue(adjustments.getHighlights());
		section.shadowsSlider.setAdjustmentValue(adjustments.getShadows());
	}

	@Override
	public final void disableControls()
	{
		// Disables both sliders, which the section's own creation code relies on to start them
		// inactive.
		section.highlightsSlider.setEnabled(false);
		section.shadowsSlider.setEnabled(false);
	}
	
	@Override
	public final void resetControls()
	{
		// N/A
	}

	@Override
	public final void saveParameter(IImageAdjustmentsParameter adjustments)
	{
		// N/A
	}
}
