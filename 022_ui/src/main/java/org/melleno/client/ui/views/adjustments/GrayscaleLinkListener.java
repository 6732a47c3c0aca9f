/*
 * Handles the black and white section's link-values button: it stores the button state on the
 * section and, when linking is turned on, records the sum of the current red, green and blue
 * values. It then tells the view's controller that the link parameter changed, so the change is
 * recorded with a history name.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GrayscaleLinkListener extends SelectionAdapter
{
	private BlackAndWhiteAdjustmentSection section;

	GrayscaleLinkListener(BlackAndWhiteAdjustmentSection section)
	{
		this.section = section;
	}
	
	@Override
	public final void widgetSelected(SelectionEvent e)
	{
		// The section's link flag is taken from the button each time, so it always mirrors the
		// button's current state.
		section.rgbLinked = section.linkValuesButton.getSelection();
		
		BlackAndWhiteControlBinding paramListener =
			(BlackAndWhiteControlBinding)section.paramListener;
		
		if (section.rgbLinked)
		{
			// The sum is captured at the moment of linking; for red 10, green 20 and blue 30,
			// linkedSum becomes 60. Turning linking off leaves the last sum unchanged.
			paramListener.section.linkedSum =
				(paramListener.section.redSlider.getAdjustmentValueAsInt() +
					paramListener.section.greenSlider.getAdjustmentValueAsInt() +
					paramListener.section.blueSlider.getAdjustmentValueAsInt());
		}
		
		// The controller is notified both when linking is turned on and when it is turned off.
		paramListener.section.controlsView.getController().onAdjustmentParamChanged(
				"org.melleno.imaging.adjustment.grayscale.LinkRgb",
				"Black & White: Link values");
	}
}
