/*
 * Extends the two-field input dialog with a third, always masked field and its own validator.
 * PairInputDialog builds the first two rows and then calls createAdditionalDialogArea, where the
 * third prompt and field are added above the error line. Each keystroke in the third field copies
 * its text into thirdValue and re-runs validateInput. That method checks the inherited fields
 * first and the third field only if they pass.
 */
package org.melleno.client.ui.dialogs;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class MultiInputDialog extends PairInputDialog
{
	Text thirdText;

	private String thirdPrompt = "";

	String thirdValue;

	private IInputValidator thirdValidator;

	public MultiInputDialog(Shell parentShell)
	{
		// The second field is shown in clear text; only the third uses the password echo
		// character.
		super(parentShell, false);
	}

	private String getThirdPrompt()
	{
		return thirdPrompt;
	}

	public void setThirdPrompt(String prompt)
	{
		this.thirdPrompt = prompt;
	}

	public IInputValidator getThirdValidator()
	{
		return thirdValidator;
	}

	public void setThirdValidator(IInputValidator thirdValidator)
	{
		this.thirdValidator = thirdValidator;
	}

	@Override
	protected void createAdditionalDialogArea()
	{
		int maxWidthInChars = 300;
		int widthInPixels = convertHorizontalDLUsToPixels(maxWidthInChars);

		// Third prompt label and text.
		Label secondPromptLabel = new Label(getDialogAreaInProgress(), SWT.WRAP);
		secondPromptLabel.setText(this.getThirdPrompt());

		GridData promptLabelGridData = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		promptLabelGridData.widthHint = widthInPixels;
		secondPromptLabel.setLayoutData(promptLabelGridData);
		secondPromptLabel.setFont(getDialogAreaInProgress().getFont());

		thirdText = new Text(getDialogAreaInProgress(), SWT.SINGLE | SWT.BORDER);
		thirdText.setEchoChar(PasswordEchoChar);
		thirdText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		thirdText.addModifyListener(new ThirdTextModifyListener(this));
	}

	public String getThirdValue()
	{
		return thirdValue;
	}

	public Text getThirdInput()
	{
		return thirdText;
	}

	@Override
	protected boolean validateInput()
	{
		// If the first two fields fail, the superclass has already shown their error, so the third
		// validator is not consulted.
		if (!super.validateInput())
		{
			return false;
		}

		String errorMessage = null;

		if (thirdValidator != null)
		{
			// thirdValue stays null until the third field is first edited, so the validator can be
			// handed null.
			errorMessage = thirdValidator.isValid(getThirdValue());
		}

		this.setErrorMessage(errorMessage);

		if (errorMessage == null)
		{
			return true;
		}

		return false;
	}

	@Override
	protected void okPressed()
	{
		if (!validateInput())
		{
			return;
		}

		super.okPressed();
	}

	private static class ThirdTextModifyListener implements ModifyListener
	{
		private MultiInputDialog owner;

		ThirdTextModifyListener(MultiInputDialog dialog)
		{
			this.owner = dialog;
		}

		@Override
		public void modifyText(ModifyEvent e)
		{
			if (!owner.thirdText.isDisposed())
			{
				owner.thirdValue = owner.thirdText.getText();
			}

			owner.validateInput();
		}
	};
}
