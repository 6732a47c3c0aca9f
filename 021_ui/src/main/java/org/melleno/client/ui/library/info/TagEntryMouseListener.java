/*
 * On any mouse press inside the entry field, moves keyboard focus to it through the section's
 * package-visible field.
 */
package org.melleno.client.ui.library.info;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class TagEntryMouseListener extends MouseAdapter
{
	private TagEditorSection section;

	TagEntryMouseListener(TagEditorSection section)
	{
		this.section = section;
	}

	@Override
	public final void mouseDown(MouseEvent event)
	{
		this.section.keywordText.setFocus();
	}
}
