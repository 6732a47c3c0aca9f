/*
 * SectionPart subclass for the store's category list; its section is created with the title bar
 * style.
 */
package org.melleno.client.ui.addonstore;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class CategoriesPart 
extends SectionPart {
	
	public CategoriesPart(
		final Composite parent, 
		final FormToolkit toolkit, 
		int style
	) {
		super(parent, toolkit, ExpandableComposite.TITLE_BAR);
	}

}
