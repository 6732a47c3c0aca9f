/*
 * Forwards a click on the split toning enable button to the section's sync object, passing the
 * button's new selection state.
 */
package org.melleno.client.ui.views.adjustments;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SplitToningToggleListener extends SelectionAdapter
{
	private SplitToningSection section;

	SplitToningToggleListener(SplitToningSection section)
	{
		this.section = section;
	}
	
	@Override
	public final void widgetSelected(SelectionEvent e)
	{
		// The state is read after SWT has changed the selection, so it is the value the user just
		// chose.
		final boolean newToggleValue = section.enableButton.getSelection();

		((SplitToningSync)section.paramListener).onSplitToningToggled(
				newToggleValue);
	}
}
