/*
 * Asks the user to confirm quitting and offers a checkbox to stop future prompts, saved in the
 * ConfirmQuitting preference. The constructor gets a preferences helper from the bootstrap
 * singleton. createDialogArea reads the preference and shows the checkbox state, and okPressed
 * writes the choice back before closing. Cancel leaves the preference unchanged.
 */
package org.melleno.client.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.preferences.PGPreferencesHelper;

public class QuitConfirmationDialog extends Dialog
{
	private Button _dontAskAgainBox;
	private PGPreferencesHelper _preferences;

	public QuitConfirmationDialog(Shell parentShell)
	{
		super(parentShell);
		
		_preferences = PGBootstrap.getInstance().createPreferencesHelper();
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout l = new GridLayout(1, false);
		l.marginLeft = 10;
		l.marginRight = 25;
		l.marginTop = 6;
		l.marginBottom = 0;
		l.horizontalSpacing = 12;
		l.verticalSpacing = 15;
		composite.setLayout(l);
		
		this.getShell().setText("Confirm Quitting");

		Label questionLabel = new Label(composite, SWT.NONE);
		questionLabel.setText("Quit melleno?");

		_dontAskAgainBox = new Button(composite, SWT.CHECK);
		_dontAskAgainBox.setText("Don't ask again");

		// The preference is true when the user should be asked and defaults to true when unset,
		// while the checkbox means the opposite, so its state is inverted.
		boolean current = _preferences.getBoolean("org.melleno.client.ConfirmQuitting", true);
		_dontAskAgainBox.setSelection(!current);

		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING)
				.indent(0, 2).applyTo(_dontAskAgainBox);
		
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OK is created as the default button, so pressing Enter confirms quitting.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void okPressed()
	{
		// Saved as the text "true" or "false": a ticked box writes "false", which turns the prompt
		// off.
		_preferences.setPreference("org.melleno.client.ConfirmQuitting", "" + !_dontAskAgainBox.getSelection());
		
		super.okPressed();
	}
}
