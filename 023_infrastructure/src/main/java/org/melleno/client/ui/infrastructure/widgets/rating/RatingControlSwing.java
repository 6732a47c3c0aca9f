package org.melleno.client.ui.infrastructure.widgets.rating;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.melleno.client.ui.infrastructure.icon.IconFactory;

public class RatingControlSwing extends JPanel {
	private static final long serialVersionUID = -3030885724202001350L;
	/*
	 * Fixed number of stars to display on this component all the time,
	 * though not all of them will always be "on".
	 */
	private static final int STAR_COUNT = 5;
	
	/**
	 * Loaded once and shared by every instance.
	 */
	private static final ImageIcon starIcon, selectedStarIcon;

	static {
		ImageIcon image = 
			IconFactory.getInstance().createImageIcon("/star_original.bmp", "");
		starIcon = image;
		
		image = IconFactory.getInstance().createImageIcon("/star_selected.bmp", "");
		selectedStarIcon = image;
	}

	RatingControlLogic logic;
	
	private JLabel[] stars;
	
	public RatingControlSwing(int initialRating) {
		initialize(initialRating);
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		Rectangle bounds = g2.getClipBounds();
		g2.setColor(new Color(0, 0, 0));
		// The panel is not opaque, so this black rounded fill over the clip area is its only
		// background. The star labels are painted over it by super.paint.
		g2.fillRoundRect(bounds.x, bounds.y, bounds.width, bounds.height, 5, 5);
		super.paint(g2);
	}
	
	/**
	 * Listeners must register under this exact name to get the change events.
	 */
	public String getStarUpdateProperty() {
		return "Star Update";
	}

	private void initialize(int initialNumStars) {
		setOpaque(false);
		
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);
		setLayout(flowLayout);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		stars = new JLabel[STAR_COUNT];
		for (int index = 0; index < stars.length; index++) {
			stars[index] = new JLabel();
			stars[index].setIcon(starIcon);
			stars[index].setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
			stars[index].setOpaque(false);
			this.add(stars[index]);
		}
		
		validate();
		
		JLabel tempLabel = stars[0];
		// Every label has the same icon and a border of 2 pixels on each side, so the first
		// label's width stands for all of them.
		int starWidth = tempLabel.getPreferredSize().width;
		logic = new RatingControlLogic(starWidth, STAR_COUNT);
		
		// This must come after logic is created, because it writes into logic.
		setNumStarsSelected(initialNumStars);
		
		for (int index = 0; index < STAR_COUNT; index++) {
			JLabel star = stars[index];
			// Counts are 1-based, so a press on the third label selects 3.
			final int actualNumStars = index + 1;
			
			star.addMouseListener(new StarMouseListener(this, actualNumStars));
			star.addMouseMotionListener(new StarMouseMotionListener(this, actualNumStars));
		}
	}
	
	/**
	 * @return
	 * the number of selected stars as a non-negative integer.
	 */
	public int getNumStarsSelected() {
		return logic.getSelectedStar();
	}
	
	/**
	 * Sets the number of selected stars for this RatingControl instance,
	 * clamped on (0, {@link #STAR_COUNT}) range. Be aware that setting
	 * this value to 0 is a way to programmatically indicate that no stars are
	 * selected.
	 * 
	 * @param numStars
	 * Integer representing the number of stars in this RatingControl to select
	 * when drawn. Values outside of (0, {@link #STAR_COUNT}) are nearest-wise clamped.
	 */
	public void setNumStarsSelected(int numStars) {
		logic.setSelectedStar(numStars);
		updateStars(numStars);
	}
	
	/*
	 * draws selectedNumber stars on, and the remainder off.
	 */
	final void updateStars(int selectedNumber) {
		for (int index = 0; index < stars.length; index++) {
			int actualNumStars = index + 1;
			// With selectedNumber 2, labels 0 and 1 are lit. A value of 0 or less leaves all of
			// them off.
			if (actualNumStars <= selectedNumber) {
				stars[index].setIcon(selectedStarIcon);
			}
			else {
				stars[index].setIcon(starIcon);
			}
		}
		
		repaint();
	}

	private static class StarMouseListener extends MouseAdapter { 
		private RatingControlSwing swing;
		private final int starIndex;
	
		StarMouseListener(RatingControlSwing swing, final int starIndex) {
			this.swing = swing;
			this.starIndex = starIndex;
		}
	
		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			swing.logic.mouseDown(starIndex, e.getX());
			// The pressed star's count is shown at once, before release.
			swing.updateStars(starIndex);
		}
	
		/* (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseReleased(MouseEvent e) {
			swing.logic.mouseUp();
			// On release the stars are redrawn from logic's value, not from starIndex.
			swing.updateStars(swing.logic.getSelectedStar());
			// The old and new values differ, so this event is always fired. Listeners read
			// getNumStarsSelected for the value.
			swing.firePropertyChange(swing.getStarUpdateProperty(), false, true);
		}
	}

	private static class StarMouseMotionListener extends MouseMotionAdapter {
		private RatingControlSwing swing;
		private final int starIndex;

		StarMouseMotionListener(RatingControlSwing swing, final int starIndex) {
			this.swing = swing;
			this.starIndex = starIndex;
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseMotionAdapter#mouseDragged(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseDragged(MouseEvent e) {
			// Drag events go to the label where the press began. So starIndex is that label's
			// index, and x is relative to it even outside its bounds.
			if (swing.logic.mouseMove(starIndex, e.getX())) {
				int stars = swing.logic.getSelectedStar();
				swing.updateStars(stars);
			}
		}
	}
}
