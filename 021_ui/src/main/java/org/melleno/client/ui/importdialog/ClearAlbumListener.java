/*
 * The album picker's Clear action removes the picker composite, forgets dialog.albumText,
 * recreates the "add to album" link through the dialog and relayouts the content.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

final class ClearAlbumListener extends SelectionAdapter
{
	private AddToAlbumLinkListener owner;
	private final Composite container;

	ClearAlbumListener(AddToAlbumLinkListener owner, Composite container)
	{
		this.owner = owner;
		this.container = container;
	}

	public final void widgetSelected(SelectionEvent event)
	{
		container.dispose();
		// Nulling the field keeps the dialog from holding the now disposed text widget.
		owner.dialog.albumText = null;
		owner.dialog.createAlbumLink();
		owner.dialog.contentComposite.layout(true, true);
	}
}
