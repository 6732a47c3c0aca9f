/*
 * Reports a click on the histogram section's overexposure warning toggle to the view's controller
 * as a change of the overexposure-enabled parameter.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class OverexposureToggleListener extends SelectionAdapter
{
	private HistogramAdjustmentSection section;

	OverexposureToggleListener(HistogramAdjustmentSection section)
	{
		this.section = section;
	}
	
	/**
	 * The button state is not read here; the controller is told which parameter changed and a null
	 * history name is passed.
	 */
	@Override
	public final void widgetSelected(SelectionEvent e)
	{
		((ExposureWarningsControlBinding)section.paramListener).section.controlsView.getController().onAdjustmentParamChanged(
				"org.melleno.imaging.control.exposurewarnings.OverexposureEnabled",
				null);
	}
}
