/*
 * Lets the user either keep the melleno tags, which is the default, or untick that checkbox and
 * type alternative tags into a multi-line field. Unticking enables the label and text field, and
 * ticking disables them again. getTags parses the field text with ImageKeywordParser, and
 * getUsePGKeywords reports the checkbox; both need createControl to have run first.
 */
package org.melleno.client.service.publishing.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.melleno.client.model.image.keyword.ImageKeywordParser;

public class TagsWizardPage extends WizardPage {
	private Text tagsField;
	private Button usePGKeywordsButton;
	private Label tagsLabel;

	public TagsWizardPage() {
		super("Tags page");
		setTitle("Tags");
		setDescription("Set the tags for the selected images.");
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);

		// The layout:
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 1;

		// Add the checkbox button:
		this.usePGKeywordsButton = new Button(container, SWT.CHECK);
		this.usePGKeywordsButton.setText("Use melleno tags");
		this.usePGKeywordsButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 2));
		this.usePGKeywordsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				usePGKeywordsButtonSelected();
			}
		});
		// setSelection does not fire a Selection event in SWT, so the label and field below are
		// disabled explicitly to match this initial state.
		this.usePGKeywordsButton.setSelection(true);

		// Add the label:
		this.tagsLabel = new Label(container, SWT.NULL);
		this.tagsLabel.setText("\nUse alternative tags:");
		GridData tagsLabelGridData = new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 2);
		this.tagsLabel.setLayoutData(tagsLabelGridData);
		this.tagsLabel.setEnabled(false); // initially not enabled.

		// Add the text field for entering the tags:
		this.tagsField = new Text(container, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		// The field fills and grabs the spare space in both directions, so it grows with the
		// dialog while the checkbox and label keep their natural height.
		GridData tagsFieldGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
		this.tagsField.setLayoutData(tagsFieldGridData);
		this.tagsField.setEnabled(false); // initially not enabled.
	}

	private void usePGKeywordsButtonSelected() {
		// The alternative tags are editable exactly when the checkbox is unticked.
		boolean tagsEnabled = !this.usePGKeywordsButton.getSelection();

		this.tagsField.setEnabled(tagsEnabled);
		this.tagsLabel.setEnabled(tagsEnabled);
	}
	
	/**
	 * Return the tags entered in the tags text field.
	 */
	public String[] getTags() {
		// Reads the text even while the field is disabled, so tags typed before re-ticking the
		// checkbox are still returned; the checkbox state is not consulted here.
		String tagsFieldText = this.tagsField.getText();
		
		ImageKeywordParser keywordParser = new ImageKeywordParser();
		String[] tags = keywordParser.getKeywords(tagsFieldText);
		return tags;
	}
	
	/* Return true if the "Use melleno tags" button is selected; otherwise false. */
	public boolean getUsePGKeywords() {
		return this.usePGKeywordsButton.getSelection();
	}
}
