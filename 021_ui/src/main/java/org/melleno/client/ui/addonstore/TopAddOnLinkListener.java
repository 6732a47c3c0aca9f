/*
 * Hyperlink listener attached to each top add-on link; all three callbacks return without acting,
 * so hovering or clicking leaves the view unchanged.
 */
package org.melleno.client.ui.addonstore;

import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;

final class TopAddOnLinkListener 
implements IHyperlinkListener {

	private AddOnStoreView view;

	TopAddOnLinkListener(AddOnStoreView storeView) {
	}

	public void linkEntered(HyperlinkEvent event) {
	}

	public void linkExited(HyperlinkEvent event) {
	}

	public void linkActivated(HyperlinkEvent event) {
	}
	
}
