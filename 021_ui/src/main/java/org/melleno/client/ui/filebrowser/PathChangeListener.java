/*
 * SWT listener that only writes the new path carried in each event's text to the owning
 * FileBrowser's logger at debug level.
 */
package org.melleno.client.ui.filebrowser;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class PathChangeListener implements Listener {

	private FileBrowser parent = null;
	
	PathChangeListener(FileBrowser parent) {
		
		this.parent = parent;
	}
	
	public final void handleEvent(Event event) {
		
		parent.logger.debug("New path: " + event.text);
	}
}
