package org.melleno.client.ui.infrastructure.widgets.rating;

import org.melleno.client.common.PGAssert;

public class RatingControlLogic {
	private RatingControlState state = new RatingControlState();
	private final int individualStarWidth, starCount;
	
	public RatingControlLogic(int individualStarWidth, int starCount) {
		PGAssert.assertTrue("individualStarWidth cannot be <= 0", individualStarWidth > 0);
		
		this.individualStarWidth = individualStarWidth;
		this.starCount = starCount;
	}
	
	private static boolean isBefore(int x1, int x2) {
		boolean result = false;
		if (x2 < x1) {
			result = true;
		}
		
		return result;
	}
	
	public void mouseDown(int selectedStar, int mouseX) {
		state.setMouseDown(true);
		state.setPreMouseDownSelectedStar(state.getSelectedStar());
		
		state.setMouseDownX(mouseX);
		state.setSelectedStar(selectedStar);
	}
	
	public void mouseUp() {
		state.setMouseDown(false);
		if (!state.isMouseMoved()) {
			int selectedStar = state.getSelectedStar();
			if (selectedStar == state.getPreMouseDownSelectedStar()) {
				state.setSelectedStar(0);
			}
		}
		state.setPreMouseDownSelectedStar(state.getSelectedStar());
		state.setMouseMoved(false);
	}
	
	/*
	 * returns the additional number of stars between the given x1 and x2.
	 */
	private int starsBetween(int x1, int x2) {
		return (Math.abs(x2-x1)/individualStarWidth);
	}
	
	/**
	 * module function responsible for updating the currently-selected number of
	 * stars
	 * depending on creative input.
	 * 
	 * @param selectedStar
	 * @return true on mouseDown, dragged state, and if stars were added or
	 * removed as a result of the drag. false on mouseUp return true or on any
	 * mouseMove call which failed to adjust the stars selected as a result.
	 */
	public boolean mouseMove(int selectedStar, int currentX) {
		boolean result = false;
		if (state.isMouseDown()) {
			state.setMouseMoved(true);
			boolean leftToRight = isBefore(currentX, state.getMouseDownX());
			int numStarOffset = starsBetween(state.getMouseDownX(), currentX);
			int newNumStars;
			
			if (leftToRight) {
				newNumStars = Math.min(starCount, selectedStar + numStarOffset);
			}
			else {
				/*
				 * note that this statement will clamp down on 0/5 2x so
				 * that the starMax 2x is returned.
				 */
				int calculatedNumStars = Math.min(starCount, (starCount - selectedStar) + numStarOffset);
				newNumStars = starCount - Math.max(0, calculatedNumStars);
			}

			if (state.getSelectedStar() != newNumStars) {
				result = true;
			}
			
			state.setSelectedStar(newNumStars);
		}
		
		return result;
	}
	
	public int getSelectedStar() {
		return state.getSelectedStar();
	}
	
	public void setSelectedStar(int num) {
		num = Math.max(0, Math.min(starCount, num));
		state.setSelectedStar(num);
	}
}
