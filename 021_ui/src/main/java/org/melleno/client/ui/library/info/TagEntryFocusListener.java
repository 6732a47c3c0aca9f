/*
 * On focus loss, visibility is checked again, so an entry field left empty folds back to the link
 * and the clear button.
 */
package org.melleno.client.ui.library.info;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

final class TagEntryFocusListener extends FocusAdapter
{
	private TagEditorSection section;

	TagEntryFocusListener(TagEditorSection section)
	{
		this.section = section;
	}

	@Override
	public final void focusLost(FocusEvent event)
	{
		this.section.updateVisibility();
	}
}
