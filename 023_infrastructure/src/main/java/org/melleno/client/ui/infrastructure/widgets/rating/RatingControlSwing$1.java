package org.melleno.client.ui.infrastructure.widgets.rating;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RatingControlSwing$1 extends MouseAdapter { 
	private RatingControlSwing swing;
	private final int starIndex;
	
	RatingControlSwing$1(RatingControlSwing swing, final int starIndex) {
		this.swing = swing;
		this.starIndex = starIndex;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		swing.logic.mouseDown(starIndex, e.getX());
		swing.updateStars(starIndex);
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		swing.logic.mouseUp();
		swing.updateStars(swing.logic.getSelectedStar());
		swing.firePropertyChange(swing.getStarUpdateProperty(), false, true);
	}
}
