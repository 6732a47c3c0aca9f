package org.melleno.client.ui.infrastructure.widgets.rating;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.melleno.client.ui.infrastructure.icon.IconFactory;

public class RatingControl extends Composite {
	private static final int STAR_COUNT = 5;
	
	RatingControlLogic logic;
	// the star the mouse went down on: a drag counts its stars from there
	int mouseDownStar;

	private int starTop = 3,
	bottomMargin = 3;
	int starGap = 1;

	private static Image starOffImage, starOnImage;
	static {
		IconFactory iconFactory = IconFactory.getInstance();
		
		starOffImage = iconFactory.createImage("/rating/star-off.png");
		starOnImage = iconFactory.createImage("/rating/star-on.png");
	}
	static final int starWidth = starOnImage.getImageData().width;
	private static final int starHeight = starOnImage.getImageData().height;

	public RatingControl(Composite parent) {
		this(parent, SWT.NONE);
	}

	/**
	 * Initializes the composite using the specified parent.
	 * 
	 * @param parent
	 *            The parent that will contain the composite; must not be null.
	 * @param style
	 *            Ignored; the composite is always created double buffered.
	 */
	public RatingControl(Composite parent, int style) {
		super(parent, SWT.DOUBLE_BUFFERED);

		logic = new RatingControlLogic(getDesiredStarWidth(), STAR_COUNT);
		
		registerMouseListeners();
		registerPaintListener();
		setVisible(true);
	}

	private int getDesiredStarWidth() {
		return starGap + starWidth + starGap;
	}
	
	private void registerMouseListeners() {
		setDragDetect(true);
		addMouseListener(new StarMouseListener(this));
		addMouseMoveListener(new StarMouseMoveListener(this));
	}

	/*
	 * react to the OS's non-mouse-specific "please paint me" events and supply
	 * our custom 5-star graphic with the appropriate number (or 0) of stars
	 * selected.
	 */
	private void registerPaintListener() {
		addListener(SWT.Paint, new PaintEventListener(this));
	}

	protected void paint(Event e){
		GC gc = e.gc;
		gc.setBackground(getParent().getBackground());
		gc.fillRectangle(getClientArea());

		final int s = logic.getSelectedStar();
		for (int star = 0; star < STAR_COUNT; star++) {
			gc.drawImage(
					(star < s ?
							starOnImage :
								starOffImage),
								starGap + star * (starGap + starWidth + starGap), starTop);
		}
	}

	int getStarIndex(MouseEvent event) {
		return 1 + event.x / (starGap + starWidth + starGap);
	}

	/*
	 * Specifies the size the control should be, given the desired number of
	 * stars to display and the specified margins between each star and at the
	 * bottom of the control.
	 * 
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(STAR_COUNT * getDesiredStarWidth(), starTop + RatingControl.starHeight + bottomMargin);
	}

	/**
	 * @return
	 * the number of selected stars as a non-negative integer.
	 */
	public int getNumStarsSelected(){
		return logic.getSelectedStar();
	}

	/**
	 * Sets the number of selected stars for this RatingControl instance, clamped on (0, {@link #STAR_COUNT}) range. 
	 * Be aware that setting this value to 0 is a way to programmatically indicate that no
	 * stars are selected.
	 * 
	 * @param numStars
	 * Integer representing the number of stars in this RatingControl to select
	 * when drawn. Values outside of (0, {@link #STAR_COUNT}) are nearest-wise clamped.
	 */
	public void setNumStarsSelected(int numStars) {
		logic.setSelectedStar(numStars);
		redraw();
	}

	private static class StarMouseListener extends MouseAdapter { 
		private RatingControl rating;
	
		StarMouseListener(RatingControl rating) {
			this.rating = rating;
		}
	
		public void mouseDown(MouseEvent e){
			int star = rating.getStarIndex(e);
			rating.mouseDownStar = star;
			rating.logic.mouseDown(star, e.x);
			rating.redraw();
		}
	
		public void mouseUp(MouseEvent e){
			rating.logic.mouseUp();
			rating.redraw();
			rating.notifyListeners(SWT.Modify, null);
		}
	}

	private static class StarMouseMoveListener implements MouseMoveListener {
		private RatingControl rating;
	
		StarMouseMoveListener(RatingControl rating) {
			this.rating = rating;
		}
	
		public void mouseMove(MouseEvent e){
			int star = rating.mouseDownStar;
			if (rating.logic.mouseMove(star, e.x)){
				rating.redraw();
			}
		}
	}

	private static class PaintEventListener implements Listener {
		private RatingControl rating;
	
		PaintEventListener(RatingControl rating) {
			this.rating = rating;
		}
	
		public void handleEvent(Event e) {
			rating.paint(e);
		}
	}
}
