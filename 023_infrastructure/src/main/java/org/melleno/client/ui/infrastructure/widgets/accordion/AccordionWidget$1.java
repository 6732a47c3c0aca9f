package org.melleno.client.ui.infrastructure.widgets.accordion;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class AccordionWidget$1 implements Listener  { 
	private AccordionWidget widget;
	
	AccordionWidget$1(AccordionWidget widget) {  
	} 
	public void handleEvent(Event event){
		event.doit = false;
	}
}
