/*
 * Selection listener for an add-on's download button: on selection it disables the button,
 * relabels it and lays out the section client that holds it again.
 */
package org.melleno.client.ui.addonstore;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

final class DownloadButtonListener 
implements SelectionListener {

	private AddOnStoreView view;
	private final Button button;
	private final Composite composite;
	
	DownloadButtonListener(
		final AddOnStoreView view,
		final Button button,
		final Composite composite
	) {
		this.button = button;
		this.composite = composite;
	}

	public void widgetDefaultSelected(SelectionEvent event) { }

	public void widgetSelected(SelectionEvent event) {
		button.setEnabled(false);
		button.setText("Downloading...");
		// The new label can be wider than the old one, so the parent composite is laid out again
		// to resize the button to fit.
		composite.layout();
	}
}
