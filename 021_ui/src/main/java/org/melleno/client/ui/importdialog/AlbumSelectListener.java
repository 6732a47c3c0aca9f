/*
 * Lets the picker's Browse button replace the chosen album with the shoot now selected in the
 * tree, updating both the shown name and the stored id.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.melleno.client.ui.collectiontree.ShootTreeNode;

final class AlbumSelectListener extends SelectionAdapter
{
	private AddToAlbumLinkListener owner;

	AlbumSelectListener(AddToAlbumLinkListener owner)
	{
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent event)
	{
		ShootTreeNode node = owner.dialog.getShootTreeSelection();
		// Without a tree selection the current album is kept.
		if (node != null)
		{
			owner.dialog.albumText.setText(node.getShootName());
			owner.dialog.albumText.setData(new Long(node.getShootId().longValue()));
		}
	}
}
