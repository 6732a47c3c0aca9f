/*
 * Turns a remove click in the tags widget into removeKeyword, which drops the tag from the display
 * and schedules its removal from the selected images.
 */
package org.melleno.client.ui.library.info;

import org.melleno.client.ui.infrastructure.widgets.tag.ITagsWidgetListener;

final class TagRemoveListener implements ITagsWidgetListener {
	private TagEditorSection section;

	TagRemoveListener(TagEditorSection section) {
		this.section = section;
	}

	public final void onRemoveClicked(String keyword) {
		this.section.removeKeyword(keyword);
	}
}
