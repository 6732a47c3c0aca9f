/*
 * Replaces the "add tags" hyperlink, once clicked, with an inline tag editor in the dialog's tags
 * area: a label above a multi-line text box and a Clear button. The new text box is stored in the
 * dialog's keywordsText field. The Clear button gets a DisposeAndRelayoutListener bound to this
 * listener and the new composite.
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

final class AddTagsLinkListener extends HyperlinkAdapter
{
	/**
	 * Package-visible so helpers built with this listener can reach the dialog through it.
	 */
	final ImportFromDiskDialog dialog;
	private final Hyperlink link;

	AddTagsLinkListener(ImportFromDiskDialog dialog, Hyperlink link)
	{
		this.dialog = dialog;
		this.link = link;
	}

	public final void linkActivated(HyperlinkEvent event)
	{
		// The link is disposed first so it does not stay beside the editor that takes its place.
		link.dispose();

		Composite tagsComposite = new Composite(dialog.tagsComposite, SWT.NONE);
		tagsComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		tagsComposite.setLayout(layout);

		Label label = new Label(tagsComposite, SWT.NONE);
		label.setText("Add tags to imported images:");
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		dialog.keywordsText = new Text(tagsComposite, SWT.LEFT|SWT.MULTI|SWT.BORDER|SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// The height hint is three text lines, so a 15-pixel line height gives 3 * 15 = 45 pixels.
		gd.heightHint = 3 * dialog.keywordsText.getLineHeight();
		dialog.keywordsText.setLayoutData(gd);
		dialog.keywordsText.setFocus();

		Button clearButton = new Button(tagsComposite, SWT.NONE);
		clearButton.setText("Clear");
		clearButton.addSelectionListener(new DisposeAndRelayoutListener(this, tagsComposite));
		clearButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		// Relayout with changed and all set to true so the new nested widgets are measured and the
		// content grows to fit them.
		dialog.contentComposite.layout(true, true);
	}
}
