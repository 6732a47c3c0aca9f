/*
 * Sends synthetic mouse events straight to a RatingControl in a throwaway shell and checks how
 * many stars a press, drag and release selects. The star width is taken as a fifth of the
 * control's preferred width, so each x position lands in the middle of a chosen star.
 */
package org.melleno.client.ui.infrastructure.widgets.rating;

import static org.junit.Assert.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * The star control of the image browser's toolbar and the rating filter, under mouse events (needs an X display, e.g. Xvfb).
 */
public class RatingControlTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void closeTheShell() {
		// Disposing the shell also disposes the control created in it.
		shell.dispose();
	}

	@Test
	public void pressingOnTheFirstStarAndDraggingAcrossTwoMoreSelectsThree() {
		RatingControl rating = new RatingControl(shell);
		// Assumes five stars of equal width across the preferred width.
		int starWidth = rating.computeSize(SWT.DEFAULT, SWT.DEFAULT).x / 5;

		// Press in the middle of star one, then move and release in the middle of star three: half
		// a width plus two widths.
		mouse(rating, SWT.MouseDown, starWidth / 2);
		mouse(rating, SWT.MouseMove, starWidth / 2 + 2 * starWidth);
		mouse(rating, SWT.MouseUp, starWidth / 2 + 2 * starWidth);

		assertEquals(3, rating.getNumStarsSelected());
	}

	private static void mouse(RatingControl rating, int type, int x) {
		Event event = new Event();
		event.button = 1;
		event.x = x;
		event.y = 5;
		// The event goes to the control's listeners through notifyListeners, so no real pointer or
		// event loop is needed.
		rating.notifyListeners(type, event);
	}
}
