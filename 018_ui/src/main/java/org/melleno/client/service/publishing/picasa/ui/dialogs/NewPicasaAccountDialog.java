/*
 * Asks for a Picasa Web user name and password and checks them against the service before the
 * dialog closes. The dialog area builds labels, two text fields and a hidden progress row, then
 * attaches one modify listener that copies both fields into the username and password fields and
 * refreshes the OK button. okPressed locks the inputs and authenticates, then either closes the
 * dialog or unlocks the inputs and shows an error. Callers read the credentials through the
 * getters after open returns OK.
 */
package org.melleno.client.service.publishing.picasa.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.service.publishing.picasa.core.PicasaPublisherService;

public class NewPicasaAccountDialog extends Dialog {

	private Composite dialogAreaComposite;

	private Label introLabel;

	private Label usernameLabel;

	private Label passwordLabel;

	private Text usernameText;

	private Text passwordText;

	private Composite progressMessageComposite;

	private Label progressMessageLabel;

	/**
	 * Copied from the text field on each edit, so it stays null if the field was never edited; the
	 * stored value is not trimmed.
	 */
	private String username;

	private String password;

	/**
	 * Parents the dialog on the active workbench window's shell, so a workbench window must be
	 * active when it is built.
	 */
	public NewPicasaAccountDialog() {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}

	protected void configureShell(Shell newShell) {
		newShell.setText("Picasa Web Sharing Set-up");
		super.configureShell(newShell);
	}

	public Control createDialogArea(Composite parent) {
		dialogAreaComposite = new Composite(parent, SWT.NONE);
		GridLayout dialogAreaLayout = new GridLayout(1, false);
		dialogAreaLayout.marginWidth = 9;
		dialogAreaLayout.marginHeight = 8;
		dialogAreaComposite.setLayout(dialogAreaLayout);

		introLabel = new Label(dialogAreaComposite, SWT.WRAP);
		introLabel.setText("To upload photos to Picasa Web, melleno needs your Picasa Web "
				+ " \n" + "user name and password.");
		GridData introLabelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		introLabel.setLayoutData(introLabelLayoutData);

		Composite usernamePasswordComposite = new Composite(
				dialogAreaComposite, SWT.NONE);
		GridLayout usernamePasswordCompositeLayout = new GridLayout(2, false);
		usernamePasswordComposite.setLayout(usernamePasswordCompositeLayout);
		GridData usernamePasswordCompositeLayoutData = new GridData(
				GridData.HORIZONTAL_ALIGN_CENTER);
		usernamePasswordComposite
				.setLayoutData(usernamePasswordCompositeLayoutData);
		// Shared width hint in pixels for both text fields so they line up.
		int textWidth = 200;

		usernameLabel = new Label(usernamePasswordComposite, SWT.NONE);
		usernameLabel.setText("User name:");
		GridData usernameLabelLayoutData = new GridData(
				GridData.HORIZONTAL_ALIGN_END);
		usernameLabel.setLayoutData(usernameLabelLayoutData);

		usernameText = new Text(usernamePasswordComposite, SWT.SINGLE
				| SWT.BORDER);
		GridData usernameTextLayoutData = new GridData();
		usernameTextLayoutData.widthHint = textWidth;
		usernameText.setLayoutData(usernameTextLayoutData);

		passwordLabel = new Label(usernamePasswordComposite, SWT.NONE);
		passwordLabel.setText("Password:");
		GridData passwordLabelLayoutData = new GridData(
				GridData.HORIZONTAL_ALIGN_END);
		passwordLabel.setLayoutData(passwordLabelLayoutData);

		passwordText = new Text(usernamePasswordComposite, SWT.SINGLE
				| SWT.BORDER);
		passwordText.setEchoChar('*');
		GridData passwordTextLayoutData = new GridData();
		passwordTextLayoutData.widthHint = textWidth;
		passwordText.setLayoutData(passwordTextLayoutData);

		// Hidden until OK is pressed; it then shows the verifying message and, on failure, the
		// login error.
		progressMessageComposite = new Composite(dialogAreaComposite, SWT.NONE);
		progressMessageComposite.setVisible(false);
		GridLayout progressMessageCompositeLayout = new GridLayout(1, false);
		progressMessageCompositeLayout.marginWidth = 0;
		progressMessageCompositeLayout.marginHeight = 0;
		progressMessageComposite.setLayout(progressMessageCompositeLayout);
		GridData progressMessageCompositeLayoutData = new GridData(
				GridData.FILL_HORIZONTAL);
		progressMessageCompositeLayoutData.horizontalSpan = 2;
		progressMessageCompositeLayoutData.verticalIndent = 5;
		progressMessageComposite.setLayoutData(progressMessageCompositeLayoutData);

		progressMessageLabel = new Label(progressMessageComposite, SWT.NONE);
		GridData progressMessageLabelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		progressMessageLabel.setLayoutData(progressMessageLabelLayoutData);

		createListeners();

		return dialogAreaComposite;
	}

	/**
	 * The check runs here because checkButtonState needs the OK button, which the parent creates
	 * only after createDialogArea has run.
	 */
	protected Control createButtonBar(Composite parent) {
		Control buttonBar = super.createButtonBar(parent);
		checkButtonState();
		return buttonBar;
	}

	private void createListeners() {
		ModifyListener modifyListener = new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				// Both fields share one listener; the check keeps it to the two text widgets.
				if (event.widget == usernameText || event.widget == passwordText) {
					checkButtonState();
					username = usernameText.getText();
					password = passwordText.getText();
				}
			}
		};
		usernameText.addModifyListener(modifyListener);
		passwordText.addModifyListener(modifyListener);
	}

	/**
	 * Enables OK only when both fields contain a non-whitespace character; for example a user name
	 * of three spaces keeps OK disabled even though the text is not empty.
	 */
	private void checkButtonState() {
		String username = usernameText.getText();
		boolean usernameValid = (username != null && !username.trim().isEmpty());
		String password = passwordText.getText();
		boolean passwordValid = (password != null && !password.trim().isEmpty());
		boolean okButtonEnabled = (usernameValid && passwordValid);
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(okButtonEnabled);
	}

	/**
	 * Authentication runs synchronously inside this handler; the inputs and OK button are disabled
	 * first so the values cannot change during the check.
	 */
	public void okPressed() {
		// Disable username, password, OK button
		usernameLabel.setEnabled(false);
		usernameText.setEnabled(false);
		passwordLabel.setEnabled(false);
		passwordText.setEnabled(false);
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		// Show progress message
		progressMessageLabel.setText("Verifying...");
		progressMessageComposite.setVisible(true);

		// Make an API call to verify the info
		PicasaPublisherService service = new PicasaPublisherService();
		service.init();
		// Any exception from the login leaves the dialog open with the inputs enabled again, so
		// the user can correct them and press OK once more.
		try {
			service.authenticate(usernameText.getText(), passwordText.getText());
		} catch (Exception e) {
			// Reenable username, password, OK button
			usernameLabel.setEnabled(true);
			usernameText.setEnabled(true);
			passwordLabel.setEnabled(true);
			passwordText.setEnabled(true);
			getButton(IDialogConstants.OK_ID).setEnabled(true);
			// Show error message
			progressMessageLabel.setText("Could not log in. "
					+ "Please check the user name and password and try again.");
			return;
		}

		// Reached only after authentication returned normally; the parent closes the dialog with
		// the OK return code.
		super.okPressed();
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

}
