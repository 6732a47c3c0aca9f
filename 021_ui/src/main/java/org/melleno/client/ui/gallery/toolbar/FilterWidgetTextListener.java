/*
 * Makes each text change on a watched widget trigger the rating filter bar to recompute its filter
 * value; the event's details are ignored.
 */
package org.melleno.client.ui.gallery.toolbar;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

final class FilterWidgetTextListener implements ModifyListener {
	
	private RatingFilterBar filterWidget;
	
	FilterWidgetTextListener(RatingFilterBar filterWidget) {
		this.filterWidget = filterWidget;
	}
	
	public final void modifyText(ModifyEvent e) {
		filterWidget.updateFilterValue();
	}
}
