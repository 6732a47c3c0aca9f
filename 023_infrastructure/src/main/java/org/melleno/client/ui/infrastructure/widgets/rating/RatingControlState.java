/*
 * Holds the mutable selection and press/drag state of a star-rating control, with no checks, so
 * any int or flag is stored as given. Fields start at 0 and false until a setter is called.
 */
package org.melleno.client.ui.infrastructure.widgets.rating;

public class RatingControlState {
	private int selectedStar;
	private boolean mouseDown, mouseMoved;
	/**
	 * mouseDownX and preMouseDownSelectedStar are only stored and returned here; any meaning comes
	 * from the callers that set them.
	 */
	private int mouseDownX, preMouseDownSelectedStar;
	
	public boolean isMouseDown() {
		return mouseDown;
	}
	
	public void setMouseDown(boolean mouseDown) {
		this.mouseDown = mouseDown;
	}
	
	public int getMouseDownX() {
		return mouseDownX;
	}
	
	public void setMouseDownX(int mouseDownX) {
		this.mouseDownX = mouseDownX;
	}
	
	public int getSelectedStar() {
		return selectedStar;
	}
	
	public void setSelectedStar(int selectedStar) {
		this.selectedStar = selectedStar;
	}
	
	public void setMouseMoved(boolean mouseMoved) {
		this.mouseMoved = mouseMoved;
	}
	
	public boolean isMouseMoved() {
		return mouseMoved;
	}
	
	public void setPreMouseDownSelectedStar(int preMouseDownSelectedStar) {
		this.preMouseDownSelectedStar = preMouseDownSelectedStar;
	}
	
	public int getPreMouseDownSelectedStar() {
		return preMouseDownSelectedStar;
	}
}
