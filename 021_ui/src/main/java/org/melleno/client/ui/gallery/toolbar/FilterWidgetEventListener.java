/*
 * Forwards any SWT event it receives to the rating filter bar, so the bar recomputes its filter
 * value.
 */
package org.melleno.client.ui.gallery.toolbar;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class FilterWidgetEventListener implements Listener {
	private RatingFilterBar filterWidget;
	
	FilterWidgetEventListener(RatingFilterBar filterWidget) {
		this.filterWidget = filterWidget;
	}
	
	public final void handleEvent(Event event) {
		filterWidget.updateFilterValue();
	}
}
