/*
 * Passes activation of the "Add tags" hyperlink to its section, which hides the link and shows or
 * selects the keyword entry field.
 */
package org.melleno.client.ui.library.info;

import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

final class AddTagLinkListener extends HyperlinkAdapter
{
	private TagEditorSection section;

	AddTagLinkListener(TagEditorSection section)
	{
		this.section = section;
	}

	@Override
	public final void linkActivated(HyperlinkEvent event)
	{
		this.section.showTagEntry();
	}
}
