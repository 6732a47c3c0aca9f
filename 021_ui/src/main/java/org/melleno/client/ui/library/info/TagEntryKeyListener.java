/*
 * Passes every key press in the entry field to the section, which acts only on Enter and Escape.
 */
package org.melleno.client.ui.library.info;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class TagEntryKeyListener extends KeyAdapter
{
	private TagEditorSection section;

	TagEntryKeyListener(TagEditorSection section)
	{
		this.section = section;
	}

	@Override
	public final void keyPressed(KeyEvent event)
	{
		this.section.handleEntryKey(event);
	}
}
