/*
 * Forwards a click on the black and white section's enable button to that section's binding,
 * passing the button's new selection state.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ToggleSelectionListener extends SelectionAdapter
{
	private BlackAndWhiteAdjustmentSection section;

	ToggleSelectionListener(BlackAndWhiteAdjustmentSection section)
	{
		this.section = section;
	}
	
	@Override
	public final void widgetSelected(SelectionEvent e)
	{
		// The cast requires the section's paramListener to be a BlackAndWhiteControlBinding,
		// otherwise a ClassCastException is thrown.
		final boolean newToggleValue = section.enableButton.getSelection();

		((BlackAndWhiteControlBinding)section.paramListener).onEnabledToggled(newToggleValue);
	}
}
