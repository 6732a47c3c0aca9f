package org.melleno.client.ui.library.info;

import org.melleno.client.ui.infrastructure.widgets.accordion.AccordionWidget;
import org.melleno.client.ui.infrastructure.widgets.accordion.AccordionWidgetSection;

/**
 * Wraps a library refresh task scheduled to run in the UI thread
 * 
 *  
 */
final class LibraryRefreshTask implements Runnable {
	
	/**
	 * The library view section
	 */
	private LibrarySection librarySection;
	
	/**
	 * Constructor
	 * 
	 * @param section the correct library section in the views
	 */
	LibraryRefreshTask(final LibrarySection section) {
		this.librarySection = section;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public final void run() {
		//Don't do anything if stuff is disposed
		if  (librarySection.viewer == null
				|| librarySection.viewer.getTable().isDisposed())
			return;
		
		librarySection.viewer.refresh();
		
		//Get the accordion widget that manages the view
		AccordionWidgetSection section =
			(AccordionWidgetSection)librarySection.getControl().getParent();
		AccordionWidget accordionWidget =
			section.getAccordionWidget();
		
		//Force the accordion to layout contents and
		//fix the scroll bar
		accordionWidget.layout(true, true);
		accordionWidget.updateScrollbar();
	}
}
