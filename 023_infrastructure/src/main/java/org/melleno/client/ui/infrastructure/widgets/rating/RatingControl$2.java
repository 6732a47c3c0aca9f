package org.melleno.client.ui.infrastructure.widgets.rating;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

class RatingControl$2 implements MouseMoveListener {
	private RatingControl rating;
	
	RatingControl$2(RatingControl rating) {
		this.rating = rating;
	}
	
	public void mouseMove(MouseEvent e){
		int star = rating.getStarIndex(e);
		if (rating.logic.mouseMove(star, e.x)){
			rating.redraw();
		}
	}
}
