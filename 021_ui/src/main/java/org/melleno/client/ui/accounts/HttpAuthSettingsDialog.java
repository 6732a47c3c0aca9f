/*
 * Asks for an HTTP auth username and password in a small modal dialog. Callers may prefill values
 * with the setters before opening it. createButtonBar copies those values into the text fields,
 * because JFace builds the dialog area before the button bar, so the widgets already exist at that
 * point. okPressed stores the username, trimmed, and the password, as typed, back into the value
 * fields, which the getters return afterwards. On cancel, the value fields keep whatever was set
 * before the dialog opened.
 */
package org.melleno.client.ui.accounts;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.common.PGStringUtility;

public class HttpAuthSettingsDialog extends Dialog {
	private Composite container;
	private Label descriptionLabel;
	private Label usernameLabel;
	private Label passwordLabel;
	private Text usernameText;
	private Text passwordText;
	
	private static final char passwordEchoChar = '*';
	
	private String usernameTextValue;
	private String passwordTextValue;
	
	private static final String dialogTitle = "Edit HTTP Auth Settings";
	
	public HttpAuthSettingsDialog() {
		// Parents the dialog on the active workbench window's shell. This requires a workbench
		// with an active window when the dialog is constructed.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(dialogTitle);
		super.configureShell(newShell);
		newShell.setSize(300, 220);
	}
	
	@Override
	public Control createDialogArea(Composite parent) {
		container = new Composite(parent, 4);
		descriptionLabel = new Label(container, SWT.WRAP);
		descriptionLabel.setText("Enter HTTP auth username and password.");
		usernameLabel = new Label(container, SWT.NONE);
		usernameLabel.setText("HTTP Username:");
		usernameText = new Text(container, SWT.SINGLE | SWT.BORDER);
		passwordLabel = new Label(container, SWT.NONE);
		passwordLabel.setText("HTTP Password:");
		passwordText = new Text(container, SWT.SINGLE | SWT.BORDER);
		passwordText.setEchoChar(passwordEchoChar);
		layoutControls();
		return container;
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		// Runs after createDialogArea has created both text widgets, so prefilled values can be
		// written into them here.
		restoreText(passwordText, passwordTextValue);
		restoreText(usernameText, usernameTextValue);
		return buttonBar;
	}
	
	@Override
	public void okPressed() {
		// The username is trimmed but the password is kept exactly as typed, because leading or
		// trailing spaces may be part of a password.
		usernameTextValue = usernameText.getText().trim();
		passwordTextValue = passwordText.getText();
		super.okPressed();
	}
	
	private void layoutControls() {
		// Two equal-width columns. The description spans both columns, and each label sits beside
		// its text field.
		GridLayout layout = new GridLayout(2, true);
		layout.verticalSpacing = 20;
		layout.marginRight = 10;
		layout.marginLeft = 10;
		layout.marginBottom = 20;
		layout.horizontalSpacing = 15;
		container.setLayout(layout);
		// Spans two columns and two rows and grabs the extra vertical space, pushing the
		// description toward the fields below it.
		GridData descriptionData = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 2, 2);
		descriptionLabel.setLayoutData(descriptionData);
		GridData usernameLabelData = new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 2);
		usernameLabel.setLayoutData(usernameLabelData);
		GridData usernameData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
		usernameText.setLayoutData(usernameData);
		GridData passwordLabelData = new GridData(SWT.LEFT, SWT.TOP, true, false, 1, 1);
		passwordLabel.setLayoutData(passwordLabelData);
		GridData passwordData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		passwordText.setLayoutData(passwordData);
	}
	
	private static void restoreText(Text anyText, String value) {
		// Skips missing widgets and values the utility reports as empty, so a field with no
		// prefill is left blank.
		if (anyText != null && PGStringUtility.isNonEmptyString(value)) {
			anyText.setText(value);
		}
	}
	
	public String getUsernameTextValue() {
		return usernameTextValue;
	}

	public void setUsernameTextValue(String usernameTextValue) {
		this.usernameTextValue = usernameTextValue;
	}

	public String getPasswordTextValue() {
		return passwordTextValue;
	}

	public void setPasswordTextValue(String passwordTextValue) {
		this.passwordTextValue = passwordTextValue;
	}
}
