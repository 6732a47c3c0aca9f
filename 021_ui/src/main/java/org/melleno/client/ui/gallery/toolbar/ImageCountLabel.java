/*
 * Displays the image count in gray text with singular or plural wording, and re-lays out its
 * parent because the text width changes.
 */
package org.melleno.client.ui.gallery.toolbar;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.common.PGAssert;
import org.melleno.client.ui.infrastructure.widgets.DepressedLabelWidget;

public final class ImageCountLabel extends DepressedLabelWidget {
	
	private Color textColor;
	
	public ImageCountLabel(final Composite parent) {
		super(parent);

		textColor = new Color(getDisplay(), 80, 80, 80);
		setForeground(textColor);
	}

	/**
	 * Example: 0 gives "No images", 1 gives "1 image" and 5 gives "5 images". A negative count
	 * fails the assertion.
	 */
	public final void setImageCount(int numImages) {
		PGAssert.assertTrue("numImages should not be negative", numImages >= 0);
		
		String message;
		if (numImages == 0) {
			message = "No images";
		} else {
			String images = "images";
			if (numImages == 1) {
				images = "image";
			}
			
			message = numImages + " " + images;
		}
		
		setText(message);
		// Lays out the parent and all its descendants, so siblings shift to fit the new text
		// width.
		getParent().layout(true, true);
		
	}

	/**
	 * The text color belongs to this label and is released once the widget is disposed.
	 */
	public final void dispose() {
		super.dispose();
		
		textColor.dispose();
	}
}
