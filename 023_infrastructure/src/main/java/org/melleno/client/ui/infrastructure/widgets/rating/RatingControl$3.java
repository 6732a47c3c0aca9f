package org.melleno.client.ui.infrastructure.widgets.rating;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class RatingControl$3 implements Listener {
	private RatingControl rating;
	
	RatingControl$3(RatingControl rating) {
		this.rating = rating;
	}
	
	public void handleEvent(Event e) {
		rating.paint(e);
	}
}
