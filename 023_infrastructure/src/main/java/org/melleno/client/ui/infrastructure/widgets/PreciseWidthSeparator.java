/*
 * A blank composite whose preferred width is fixed at the value given to the constructor, while
 * its preferred height echoes the height hint, so layouts can reserve an exact gap.
 */
package org.melleno.client.ui.infrastructure.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class PreciseWidthSeparator extends Composite {

	private int width;

	public PreciseWidthSeparator( Composite parent, int width ) {
		super( parent, SWT.NONE );
		this.width = width;
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		return new Point(width, hHint);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return computeSize(wHint, hHint);
	}

}
