/*
 * Collects two text values, the second optionally masked, and validates them as the user types.
 * createDialogArea builds the prompt and field rows, calls the createAdditionalDialogArea hook so
 * subclasses can add rows, and ends with a red error line. Each modify listener copies its field
 * into firstValue or secondValue and re-runs validateInput. That result goes through
 * setErrorMessage, which shows the message and enables or disables OK. Set the prompts, title and
 * validators before opening the dialog, because they are read only while the shell and its
 * controls are built.
 */
package org.melleno.client.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PairInputDialog extends Dialog
{
	Text firstText;

	private Button okButton;

	Text secondText;

	private String firstPrompt = "";

	private String secondPrompt = "";

	private String title = "";

	String firstValue;

	String secondValue;

	private Text errorText;

	private String errorMessage;

	private IInputValidator firstValidator;

	private IInputValidator secondValidator;

	/**
	 * Shared with subclasses so that every masked field uses the same character.
	 */
	protected final static char PasswordEchoChar = '*';

	private boolean passwordEcho;

	/**
	 * Set at the start of createDialogArea; subclasses add their controls to it from
	 * createAdditionalDialogArea.
	 */
	private Composite dialogAreaInProgress;

	public PairInputDialog(Shell parentShell, boolean secondIsPassword)
	{
		super(parentShell);

		passwordEcho = secondIsPassword;
	}

	private String getSecondPrompt()
	{
		return secondPrompt;
	}

	private String getFirstPrompt()
	{
		return firstPrompt;
	}

	private String getTitle()
	{
		return title;
	}

	public void setFirstPrompt(String prompt)
	{
		this.firstPrompt = prompt;
	}

	public void setSecondPrompt(String prompt)
	{
		this.secondPrompt = prompt;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public IInputValidator getFirstValidator()
	{
		return firstValidator;
	}

	public void setFirstValidator(IInputValidator firstValidator)
	{
		this.firstValidator = firstValidator;
	}

	public IInputValidator getSecondValidator()
	{
		return secondValidator;
	}

	public void setSecondValidator(IInputValidator secondValidator)
	{
		this.secondValidator = secondValidator;
	}

	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);

		// Runs when the shell is created, so a title set after that is not shown.
		newShell.setText(getTitle());
	}

	protected void createButtonsForButtonBar(Composite parent)
	{
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent)
	{
		dialogAreaInProgress = (Composite) super.createDialogArea(parent);

		int maxWidthInChars = 300;

		// Width hint for the prompt labels, converted from 300 horizontal dialog units so it
		// scales with the dialog font.
		int widthInPixels = convertHorizontalDLUsToPixels(maxWidthInChars);

		// First prompt label and text.
		Label firstPromptLabel = new Label(getDialogAreaInProgress(), SWT.WRAP);
		firstPromptLabel.setText(getFirstPrompt());

		GridData promptLabelGridData = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		promptLabelGridData.widthHint = widthInPixels;
		firstPromptLabel.setLayoutData(promptLabelGridData);
		firstPromptLabel.setFont(parent.getFont());

		firstText = new Text(getDialogAreaInProgress(), SWT.SINGLE | SWT.BORDER);
		firstText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		firstText.addModifyListener(new FirstTextModifyListener(this));

		// Second prompt label and text.
		Label secondPromptLabel = new Label(getDialogAreaInProgress(), SWT.WRAP);
		secondPromptLabel.setText(this.getSecondPrompt());

		promptLabelGridData = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		promptLabelGridData.widthHint = widthInPixels;
		secondPromptLabel.setLayoutData(promptLabelGridData);

		secondText = new Text(getDialogAreaInProgress(), SWT.SINGLE | SWT.BORDER);
		if (passwordEcho)
		{
			secondText.setEchoChar(PasswordEchoChar);
		}
		secondText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		secondText.addModifyListener(new SecondTextModifyListener(this));

		// Called after the second row and before the error line, so any extra rows appear between
		// them.
		createAdditionalDialogArea();

		errorText = new Text(getDialogAreaInProgress(), SWT.WRAP | SWT.READ_ONLY);
		errorText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		errorText.setBackground(errorText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// Error messages are shown in red.
		final Color color = getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
		errorText.setForeground(color);

		// Pushes any message set before the controls existed into the new error line; the OK
		// button does not exist yet, so its state is left alone.
		setErrorMessage(errorMessage);

		applyDialogFont(getDialogAreaInProgress());

		return getDialogAreaInProgress();
	}

	public String getFirstValue()
	{
		return firstValue;
	}

	public String getSecondValue()
	{
		return secondValue;
	}

	protected Text getFirstInput()
	{
		return firstText;
	}

	protected Text getSecondInput()
	{
		return secondText;
	}

	protected Button getOkButton()
	{
		return okButton;
	}

	protected void createAdditionalDialogArea()
	{
		// Allow inheritors to implement.
	}

	public void setErrorMessage(String newErrorMessage)
	{
		errorMessage = newErrorMessage;
		if (errorText != null && !errorText.isDisposed())
		{
			// SWT Text rejects null, so a blank two-line string is shown when there is no error.
			errorText.setText(newErrorMessage == null ? " \n " //$NON-NLS-1$
					: newErrorMessage);
			// OK follows errorMessage being null, but visibility follows it having non-space text;
			// a message of "  " hides the error line yet still disables OK.
			boolean hasError = newErrorMessage != null && (StringConverter.removeWhiteSpaces(newErrorMessage)).length() > 0;
			errorText.setEnabled(hasError);
			errorText.setVisible(hasError);
			errorText.getParent().update();
			// Access the OK button by id.
			Control button = getButton(IDialogConstants.OK_ID);
			if (button != null)
			{
				button.setEnabled(errorMessage == null);
			}
		}
	}

	protected boolean validateInput()
	{
		String errorMessage = null;

		// Stops at the first failing validator, so only the first field's error shows when both
		// fields are wrong. A missing validator accepts anything, including the null a field holds
		// before its first edit.
		if (firstValidator != null)
		{
			errorMessage = firstValidator.isValid(getFirstValue());
		}

		if (errorMessage == null && secondValidator != null)
		{
			errorMessage = secondValidator.isValid(getSecondValue());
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
		// Checks again on OK because the button starts enabled before any field has been edited or
		// validated.
		if (!validateInput())
		{
			return;
		}

		super.okPressed();
	}

	protected Composite getDialogAreaInProgress()
	{
		return dialogAreaInProgress;
	}

	private static class FirstTextModifyListener implements ModifyListener
	{
		private PairInputDialog owner;

		FirstTextModifyListener(PairInputDialog dialog)
		{
			this.owner = dialog;
		}

		public void modifyText(ModifyEvent e)
		{
			// Copies the text only while the field is alive; validation still runs, so the error
			// line and OK button follow the latest value.
			if (!owner.firstText.isDisposed())
			{
				owner.firstValue = owner.firstText.getText();
			}

			owner.validateInput();
		}
	};

	private static class SecondTextModifyListener implements ModifyListener
	{
		private PairInputDialog owner;

		SecondTextModifyListener(PairInputDialog dialog)
		{
			this.owner = dialog;
		}

		public void modifyText(ModifyEvent e)
		{
			if (!owner.secondText.isDisposed())
			{
				owner.secondValue = owner.secondText.getText();
			}

			owner.validateInput();
		}
	};
}
