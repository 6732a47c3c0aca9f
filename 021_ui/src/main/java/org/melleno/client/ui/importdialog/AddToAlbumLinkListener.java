/*
 * Turns the "add to album" hyperlink into an album picker, but only while a shoot is selected in
 * the dialog's shoot tree. The picker has a read-only text, stored as dialog.albumText, that shows
 * the shoot name and keeps the shoot id as a Long in its widget data. A Browse button
 * (AlbumSelectListener) takes the current tree selection, and a Clear button (ClearAlbumListener)
 * puts the link back.
 */
package org.melleno.client.ui.importdialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.melleno.client.ui.collectiontree.ShootTreeNode;

final class AddToAlbumLinkListener extends HyperlinkAdapter
{
	/**
	 * Package-visible because AlbumSelectListener and ClearAlbumListener reach the dialog through
	 * this field.
	 */
	final ImportFromDiskDialog dialog;
	private final Hyperlink link;

	AddToAlbumLinkListener(ImportFromDiskDialog dialog, Hyperlink link)
	{
		this.dialog = dialog;
		this.link = link;
	}

	public final void linkActivated(HyperlinkEvent event)
	{
		ShootTreeNode node = dialog.getShootTreeSelection();
		// With no shoot selected the click does nothing and the link stays, so the user can select
		// a shoot and click again.
		if (node == null)
		{
			return;
		}
		link.dispose();

		Composite albumComposite = new Composite(dialog.albumComposite, SWT.NONE);
		albumComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: the album text, Browse and Clear, with the label spanning all of them.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		albumComposite.setLayout(layout);

		Label label = new Label(albumComposite, SWT.NONE);
		label.setText("Add imported images to album:");
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 3;
		label.setLayoutData(gd);

		dialog.albumText = new Text(albumComposite, SWT.LEFT|SWT.BORDER|SWT.READ_ONLY);
		dialog.albumText.setText(node.getShootName());
		// The id is kept in the widget data, so the shown name and its id stay paired on one
		// widget.
		dialog.albumText.setData(new Long(node.getShootId().longValue()));
		gd = new GridData(GridData.FILL_HORIZONTAL);
		dialog.albumText.setLayoutData(gd);

		Button browseButton = new Button(albumComposite, SWT.NONE);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new AlbumSelectListener(this));

		Button clearButton = new Button(albumComposite, SWT.NONE);
		clearButton.setText("Clear");
		clearButton.addSelectionListener(new ClearAlbumListener(this, albumComposite));

		dialog.contentComposite.layout(true, true);
	}
}
