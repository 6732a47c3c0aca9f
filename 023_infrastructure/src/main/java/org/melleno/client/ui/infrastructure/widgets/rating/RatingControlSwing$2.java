package org.melleno.client.ui.infrastructure.widgets.rating;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class RatingControlSwing$2 extends MouseMotionAdapter {
	private RatingControlSwing swing;
	private final int starIndex;

	RatingControlSwing$2(RatingControlSwing swing, final int starIndex) {
		this.swing = swing;
		this.starIndex = starIndex;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionAdapter#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (swing.logic.mouseMove(starIndex, e.getX())) {
			int stars = swing.logic.getSelectedStar();
			swing.updateStars(stars);
		}
	}
}
