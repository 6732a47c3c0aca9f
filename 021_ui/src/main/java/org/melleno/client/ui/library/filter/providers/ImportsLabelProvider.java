/*
 * Labels each import node with its date, formatted by ImportDisplayableNameFormatter, and gives
 * every import node the same icon.
 */
package org.melleno.client.ui.library.filter.providers;

import java.util.Date;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.melleno.client.model.image.property.ImportDisplayableNameFormatter;
import org.melleno.client.ui.PGUI;

/**
 * Labels the imports of the library navigation tree with their date.
 */
public class ImportsLabelProvider extends LabelProvider {

	/**
	 * Created once when the class loads and shared by all instances.
	 */
	private static Image importImage = PGUI.getInstance().createImage("/import.png");

	@Override
	public String getText(Object element) {
		Date importDate = ((LibraryImportTreeNode) element).getImportDate();
		// An import without a date gets the fixed label "Import" rather than a formatted date.
		if (importDate == null) {
			return "Import";
		}
		return ImportDisplayableNameFormatter.format(importDate);
	}

	@Override
	public Image getImage(Object element) {
		return importImage;
	}
}
