package org.melleno.client.ui.gallery.toolbar;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.melleno.client.ui.PGUI;

/**
 * Listens for user sort ordering selection changes
 * and (re-)sorts thumbnails based on the selection
 * when any changes occur.
 * 
 */
final class SortOrderListener implements Listener {
	private SortAndSizeBar sortBar;

	SortOrderListener(SortAndSizeBar sortBar) {
		super();
		this.sortBar = sortBar;
	}

	public final void handleEvent(final Event e) {
		if (e == null || e.widget == null || e.widget.isDisposed()) {
			return;
		}
		
		PGUI.getInstance().getLibraryController().sortOrderChanged(sortBar.getSortType(), sortBar.getSortDirection());
	}
}
