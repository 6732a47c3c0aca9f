/*
 * Turns a press on an accordion section's header into a toggle of that section's expanded state,
 * holding the section it was built for.
 */
package org.melleno.client.ui.infrastructure.widgets.accordion;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class AccordionWidgetSection$MouseListener extends MouseAdapter {
	private AccordionWidgetSection section;
	
	AccordionWidgetSection$MouseListener(AccordionWidgetSection section) {
		this.section = section;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events.MouseEvent)
	 */
	@Override
	public void mouseDown(MouseEvent e) {
		// Any mouse button triggers this because e.button is not checked; passing the negated flag
		// means setExpanded never hits its no-change early return.
		section.setExpanded(!section.expanded);
	}
}
