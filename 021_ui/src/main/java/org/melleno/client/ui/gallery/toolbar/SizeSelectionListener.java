package org.melleno.client.ui.gallery.toolbar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens for thumbnail size change events and
 * asynchronously triggers thumbnail resizing.
 * 
 */
final class SizeSelectionListener extends SelectionAdapter {
	private SortAndSizeBar sortBar;

	SizeSelectionListener(SortAndSizeBar sortBar) {
		super();
		this.sortBar = sortBar;
	}

	public final void widgetSelected(SelectionEvent e) {
		sortBar.scheduleThumbnailSizeUpdate();
	}
}
