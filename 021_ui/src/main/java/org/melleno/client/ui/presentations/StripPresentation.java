/*
 * A default presentation whose height is bounded. It reports min and max sizing for the vertical
 * axis only. When the height is unbounded, a preferredParallel of Integer.MAX_VALUE is answered
 * with 350 and 0 with 100.
 */
package org.melleno.client.ui.presentations;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.melleno.client.ui.presentations.standard.DefaultPresentation;

public final class StripPresentation extends DefaultPresentation {

	public StripPresentation(Composite parent, IStackPresentationSite site) {
		super(parent, site);
	}

	private static final int MIN_SIZE = 100;
	private static final int MAX_SIZE = 350;

	@Override
	public final int getSizeFlags(boolean horizontal) {
		if (!horizontal) return SWT.MIN | SWT.MAX;
		return 0;
	}

	@Override
	public final int computePreferredSize(boolean width, int availableParallel,
			int availablePerpendicular, int preferredParallel) {

		// Width requests, bounded heights and any other preferred height, such as 200, are
		// returned unchanged.
		if (!width && availableParallel == Integer.MAX_VALUE) {

			if (preferredParallel == Integer.MAX_VALUE)
				return MAX_SIZE;
			if (preferredParallel == 0)
				return MIN_SIZE;

		}

		return preferredParallel;
	}

}
