package org.melleno.client.ui.infrastructure.widgets.rating;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class RatingControl$1 extends MouseAdapter { 
	private RatingControl rating;
	
	RatingControl$1(RatingControl rating) {
		this.rating = rating;
	}
	
	public void mouseDown(MouseEvent e){
		int star = rating.getStarIndex(e);
		rating.logic.mouseDown(star, e.x);
		rating.redraw();
	}
	
	public void mouseUp(MouseEvent e){
		rating.logic.mouseUp();
		rating.redraw();
		rating.notifyListeners(SWT.Modify, null);
	}
}
