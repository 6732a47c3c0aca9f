/*
 * Collects a free-text problem description and an optional contact email in a resizable modal
 * dialog whose Submit button replaces the usual OK label. createDialogArea builds the two input
 * fields, and close() copies their text into plain fields before the widgets are disposed, so
 * callers read getIssueDescription and getContactEmail only after the dialog has closed. The
 * dialog's size and position are kept in a named section of the plugin's dialog settings, which
 * JFace reads and writes through getDialogBoundsSettings.
 */
package org.melleno.client.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.melleno.client.ui.MelleNoUIPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportIssueDialog extends Dialog {

	private Composite contentArea;

	private Text descriptionText;

	private String issueDescription;

	private Text emailText;

	private String contactEmail;

	private Logger logger;

	private static final String DIALOG_SETTINGS_SECTION = "ReportIssueDialog";

	public ReportIssueDialog(Shell parentShell) {

		super(parentShell);

		LoggerFactory.getLogger(getClass());
		// PRIMARY_MODAL blocks input to the parent shell while the dialog is open, and RESIZE plus
		// MAX let the user enlarge it so the multi-line description field can grow.
		setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE | SWT.MAX | SWT.RESIZE);
	}

	protected void configureShell(Shell newShell) {

		super.configureShell(newShell);

		newShell.setText("Issue Report");
	}

	/**
	 * JFace stores and restores the dialog bounds in the section returned here; returning null
	 * turns that persistence off, which happens when the plugin has no settings.
	 */
	protected IDialogSettings getDialogBoundsSettings() {

		// Get dialog settings from plugin
		IDialogSettings dialogSettings = MelleNoUIPlugin.getInstance()
				.getDialogSettings();
		if (dialogSettings == null) {
			return null;
		}

		// Get this dialog's section
		IDialogSettings section = dialogSettings
				.getSection(DIALOG_SETTINGS_SECTION);
		// On first use the section does not exist yet, so it is created, and later openings find
		// it and reuse the saved bounds.
		if (section == null) {

			section = dialogSettings.addNewSection(DIALOG_SETTINGS_SECTION);
		}

		return section;
	};

	protected Control createDialogArea(Composite parent) {

		contentArea = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.verticalSpacing = 5;
		gridLayout.marginWidth = 8;
		gridLayout.marginHeight = 9;
		contentArea.setLayout(gridLayout);
		// FILL_BOTH on the content area and on the description field is what lets the text box
		// take up the extra space when the shell is resized.
		GridData gridData = new GridData(GridData.FILL_BOTH);
		contentArea.setLayoutData(gridData);

		Label label = new Label(contentArea, SWT.NONE);
		label.setText("Please describe the problem you have encountered:");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
				.applyTo(label);

		descriptionText = new Text(contentArea, SWT.MULTI | SWT.BORDER);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.minimumWidth = -1;
		// Keeps the description box at least 100 pixels high even when the dialog is shrunk.
		gridData.minimumHeight = 100;
		gridData.verticalIndent = 4;
		descriptionText.setLayoutData(gridData);

		label = new Label(contentArea, SWT.NONE);
		label
				.setText("Can we contact you if we need a few more details to track down the problem?");
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, 9)
				.applyTo(label);

		// The email row is a nested two-column grid with zero margins so the label and field sit
		// side by side, aligned with the outer content.
		Composite emailComposite = new Composite(contentArea, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		emailComposite.setLayout(gridLayout);

		label = new Label(emailComposite, SWT.NONE);
		label.setText("Email (optional):");

		emailText = new Text(emailComposite, SWT.BORDER);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.widthHint = 300;
		emailText.setLayoutData(gridData);

		label = new Label(contentArea, SWT.WRAP);
		label
				.setText("We will only use this email address to contact you regarding this issue, no funny business.");

		return contentArea;
	}

	protected void createButtonsForButtonBar(Composite parent) {

		super.createButtonsForButtonBar(parent);

		Button okButton = getButton(IDialogConstants.OK_ID);
		// The base dialog creates the OK button first, so it can be looked up by OK_ID and
		// relabelled; a width hint of -1 drops the fixed width it was given so the button sizes to
		// the new label.
		okButton.setText("Submit");
		((GridData) okButton.getLayoutData()).widthHint = -1;
	}

	/**
	 * Null until close() has run; afterwards it holds whatever was typed, possibly an empty
	 * string.
	 */
	public String getIssueDescription() {

		return issueDescription;
	}

	public String getContactEmail() {

		return contactEmail;
	}

	/**
	 * The text must be read before super.close() disposes the widgets, so both fields are captured
	 * on every close, whether the user submitted or cancelled; this relies on createDialogArea
	 * having built the fields.
	 */
	public boolean close() {

		issueDescription = descriptionText.getText();
		contactEmail = emailText.getText();

		return super.close();
	}
}
