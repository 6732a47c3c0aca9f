/*
 * Passes a selection on the clear-all button to its section, which empties the tag display and
 * schedules removal of the shown keywords from the selected images.
 */
package org.melleno.client.ui.library.info;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ClearTagsListener extends SelectionAdapter
{
	private TagEditorSection section;

	ClearTagsListener(TagEditorSection section)
	{
		this.section = section;
	}

	@Override
	public final void widgetSelected(SelectionEvent event)
	{
		this.section.removeAllKeywords();
	}
}
