/*
 * Computes the top-left point that centers a shell within its display's bounds and moves the shell
 * there when that point is usable.
 */
package org.melleno.client.ui.runtime;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ShellPositionHelper {
	
	public Point getCenterLocation(Shell shell) {
		Rectangle shellBounds = shell.getBounds();
		return getCenterLocation(shell.getDisplay(), shellBounds.width, shellBounds.height);
	}
	
	public Point getCenterLocation(Display display, int shellWidth, int shellHeight) {

		Rectangle displayBounds = display.getBounds();
		
		// Returns null when the shell is wider or taller than the display; a 1920x1080 display and
		// an 800x600 shell give (560, 240).
		if ((displayBounds.width < shellWidth) || displayBounds.height < shellHeight) {
			return null;
		} else {
			int x = (displayBounds.width / 2) - (shellWidth / 2);
			int y = (displayBounds.height / 2) - (shellHeight / 2);
			return new Point(x, y);
		}
		
	}

	public void centerLocation(Shell shell) {
		
		Point center = getCenterLocation(shell);
		if (center == null) {
			return;
		}
		
		// The shell moves only when both coordinates are positive, so a shell exactly the
		// display's size, giving (0, 0), stays put.
		if (center.x > 0 && center.y > 0) {
			shell.setLocation(center.x,center.y);
		}

		
	}
	

}
