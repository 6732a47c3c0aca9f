/*
 * Callback reporting which keyword's remove control was clicked in a tags widget.
 */
package org.melleno.client.ui.infrastructure.widgets.tag;

public interface ITagsWidgetListener {
	
	void onRemoveClicked(String keyword);
}
