/*
 * Logs each ItemsEvent from the panel through the browser's logger: the first item's name and the
 * total count, or a notice when nothing is selected.
 */
package org.melleno.client.ui.filebrowser;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.melleno.client.model.netstableitem.INestableItem;
import org.melleno.client.ui.importdialog.browser.ItemsEvent;

final class SelectionLoggingListener implements Listener {
	
	private FileBrowser parent = null;
	
	SelectionLoggingListener(FileBrowser parent) {
		
		this.parent = parent;
	}
		
	public final void handleEvent(Event event) {

		// Plain events without items are ignored.
		if (event instanceof ItemsEvent) {
		    
			ItemsEvent itemsEvent = (ItemsEvent)event;
			INestableItem[] items = itemsEvent.getItems();
			
			// A null or empty item array both count as no selection.
			if (items != null && items.length > 0) {
			
				parent.logger.debug("Selection changed. First item: " + items[0].getName() + "   Total: " + items.length);
			}
			else {
				
				parent.logger.debug("Nothing selected.");
			}
		}
	}
}
