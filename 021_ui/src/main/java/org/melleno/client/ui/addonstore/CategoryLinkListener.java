/*
 * Hyperlink listener attached to each category link of the store view; all three callbacks return
 * without acting, so hovering or clicking a category leaves the view unchanged.
 */
package org.melleno.client.ui.addonstore;

import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

final class CategoryLinkListener 
implements IHyperlinkListener {

	private AddOnStoreView view;

	CategoryLinkListener(AddOnStoreView storeView) {
	}

	public void linkEntered(HyperlinkEvent event) { }

	public void linkExited(HyperlinkEvent event) {}

	public void linkActivated(HyperlinkEvent event) {}
	
}
