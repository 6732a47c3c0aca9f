/*
 * Reports a click on the histogram section's underexposure warning toggle to the view's controller
 * as a change of the underexposure-enabled parameter.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class UnderexposureToggleListener extends SelectionAdapter
{
	private HistogramAdjustmentSection section;

	UnderexposureToggleListener(HistogramAdjustmentSection section)
	{
		this.section = section;
	}
	
	/**
	 * The button state is not read here; the controller receives only the parameter URI and a null
	 * history name.
	 */
	@Override
	public final void widgetSelected(SelectionEvent e)
	{
		((ExposureWarningsControlBinding)section.paramListener).section.controlsView.getController().onAdjustmentParamChanged(
				"org.melleno.imaging.control.exposurewarnings.UnderexposureEnabled",
				null);
	}
}
