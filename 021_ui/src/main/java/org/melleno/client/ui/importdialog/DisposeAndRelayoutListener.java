/*
 * When selected, disposes its container of tag widgets, clears the dialog's keywordsText
 * reference, rebuilds the tags link through createTagsLink and relayouts contentComposite with all
 * descendants, so the freed space is taken up.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

final class DisposeAndRelayoutListener extends SelectionAdapter {
	
	private AddTagsLinkListener picker;
	private final Composite container;

	DisposeAndRelayoutListener(AddTagsLinkListener picker, Composite container) {
		this.picker = picker;
		this.container = container;
	}
	
	@Override
	public final void widgetSelected(SelectionEvent e) {
		this.container.dispose();
		this.picker.dialog.keywordsText = null;
		this.picker.dialog.createTagsLink();
		this.picker.dialog.contentComposite.layout(true, true);
	}
	
}
