/*
 * Asks the user for an existing folder to export photos into, and remembers that choice between
 * runs. The path field starts with the folder last saved in preferences, if that folder is still a
 * directory. The Browse button fills the field from a native folder picker, and each edit of the
 * field re-runs updateOkButton, so OK is enabled only while the text names an existing directory.
 * Pressing OK copies the text into destinationPath, which callers read through getDestinationPath,
 * and saves it as the new last-used folder; closing the dialog disposes the button's icon.
 */
package org.melleno.client.ui.dialogs;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.ui.PGUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportSelectedImagesDialog extends Dialog
{
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Package-visible, like pathText, so the static nested listener classes can reach it through
	 * their owner reference.
	 */
	Composite dialogArea;

	private Label promptLabel;
	Text pathText;
	private Button browseButton;

	/**
	 * Created in createDialogArea and disposed in close, because this dialog owns the image.
	 */
	private Image folderIcon;

	/**
	 * Stays null unless OK was pressed, so a cancelled dialog returns null from
	 * getDestinationPath.
	 */
	private String destinationPath;

	public ExportSelectedImagesDialog(Shell parentShell)
	{
		super(parentShell);
	}

	public String getDestinationPath()
	{
		return destinationPath;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		dialogArea = new Composite(parent, SWT.NONE);

		promptLabel = new Label(dialogArea, SWT.WRAP);

		promptLabel.setText("Choose the folder to which to export the selected photos:");
		promptLabel.setToolTipText("You should export photos to a location other than the original.");

		pathText = new Text(dialogArea, SWT.SINGLE | SWT.BORDER);

		PGPreferencesHelper prefs = PGBootstrap.getInstance().createPreferencesHelper();
		
		// A saved folder that is blank or no longer exists is ignored, and the field starts empty.
		// The listeners are attached later in addListeners, so this setText does not run
		// updateOkButton before the OK button exists.
		String lastExportPath = prefs.getString("org.melleno.client.export.LastExportToPath");
		if (lastExportPath != null && !lastExportPath.trim().isEmpty() && new File(lastExportPath).isDirectory())
		{
			pathText.setText(lastExportPath);
		}
		
		browseButton = new Button(dialogArea, SWT.PUSH);

		browseButton.setText("Browse...");

		folderIcon = PGUI.getInstance().createImage("/exportfolder.png");
		
		browseButton.setImage(folderIcon);

		layoutControls();

		// Have the title bar text explain what's happening.
		getShell().setText("Export Selected Photos");

		addListeners();

		dialogArea.layout(true, true);

		return dialogArea;
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		// The superclass creates the OK button here, after createDialogArea has run, so this is
		// the first point where updateOkButton can find it. With a prefilled valid folder OK
		// starts enabled; otherwise it starts disabled.
		Control buttonBar = super.createButtonBar(parent);

		// Make sure the OK button has the initial enable state matching the
		// current text value.
		updateOkButton();

		return buttonBar;
	}

	private void addListeners()
	{
		// Enable the OK button only when the text value is valid.
		browseButton.addSelectionListener(new BrowseButtonListener(this));

		pathText.addModifyListener(new PathModifyListener(this));

		pathText.addFocusListener(new PathFocusListener(this));
	}

	private void selectPathText()
	{
		if (pathText.isDisposed())
		{
			return;
		}

		pathText.selectAll();
	}

	private void updateOkButtonIfAlive()
	{
		if (pathText.isDisposed())
		{
			return;
		}

		updateOkButton();
	}

	final void updateOkButton()
	{
		Button okButton = this.getButton(IDialogConstants.OK_ID);
		boolean okButtonEnabled = false;
		String path = pathText.getText();
		// A path is valid only if it is not blank and names an existing directory; "   " or the
		// path of a plain file leaves OK disabled.
		if (path != null && !path.trim().isEmpty() && new File(path).isDirectory())
		{
			okButtonEnabled = true;
		}
		okButton.setEnabled(okButtonEnabled);
	}

	/**
	 * Opens a folder picker seeded with the current text and copies the chosen folder into the
	 * field; a cancelled picker returns null and leaves the field unchanged.
	 */
	private void browseForFolder()
	{
		if (dialogArea.isDisposed())
		{
			return;
		}

		DirectoryDialog dialog = new DirectoryDialog(dialogArea.getShell());

		dialog.setText("Choose a destination folder");

		dialog.setMessage("Choose a destination folder to export photos to.");

		String currentPath = pathText.getText();
		if (currentPath != null)
		{
			dialog.setFilterPath(currentPath);
		}

		String path = dialog.open();
		if (path != null)
		{
			pathText.setText(path);
		}
	}

	private void layoutControls()
	{
		GridLayout dialogAreaLayout = new GridLayout();
		// Ten grid columns: the label spans all ten on its own row, the text takes nine and the
		// Browse button the last one, so text and button share the second row.
		int numColumns = 10;
		dialogAreaLayout.numColumns = numColumns;
		dialogArea.setLayout(dialogAreaLayout);

		// Label area
		GridData promptLabelGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		promptLabelGridData.horizontalSpan = dialogAreaLayout.numColumns;
		promptLabel.setLayoutData(promptLabelGridData);
		
		// Path text area:
		// Takes all available horizontal space and all but one column.
		GridData textPathGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textPathGridData.horizontalSpan = 9;
		// Gives the field a preferred width of 320 pixels instead of sizing it to its initial
		// text.
		textPathGridData.widthHint = 320;
		pathText.setLayoutData(textPathGridData);

		// Button area
		// One column, default size, left aligned.
		GridData buttonGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		buttonGridData.horizontalSpan = 1;

		browseButton.setLayoutData(buttonGridData);
	}

	@Override
	protected void okPressed()
	{
		// The text is read before super.okPressed closes the dialog and disposes the field. It is
		// saved as next time's default, and the directory check in createDialogArea runs on it
		// again when the dialog next opens.
		this.destinationPath = pathText.getText();
		
		PGPreferencesHelper prefs = PGBootstrap.getInstance().createPreferencesHelper();
		
		prefs.setPreference("org.melleno.client.export.LastExportToPath", this.destinationPath);

		super.okPressed();
	}

	@Override
	public boolean close()
	{
		try
		{
			// The icon is released before super.close; a failure here is only logged, so the
			// dialog still closes.
			if (folderIcon != null)
			{
				folderIcon.dispose();
			}
		}
		catch (Exception e)
		{
			logger.warn("Failed to dispose of image icon.", e);
		}

		return super.close();
	}

	private static class BrowseButtonListener extends SelectionAdapter
	{
		private ExportSelectedImagesDialog owner;

		BrowseButtonListener(ExportSelectedImagesDialog dialog)
		{
			this.owner = dialog;
		}

		@Override
		public void widgetSelected(SelectionEvent arg0)
		{
			if (owner.dialogArea.isDisposed())
			{
				return;
			}

			DirectoryDialog dialog = new DirectoryDialog(owner.dialogArea.getShell());

			dialog.setText("Choose a destination folder");

			dialog.setMessage("Choose a destination folder to export photos to.");

			String currentPath = owner.pathText.getText();
			if (currentPath != null)
			{
				dialog.setFilterPath(currentPath);
			}

			// Setting the text fires PathModifyListener, which re-checks the OK button against the
			// chosen folder.
			String path = dialog.open();
			if (path != null)
			{
				owner.pathText.setText(path);
			}
		}
	}

	private static class PathModifyListener implements ModifyListener
	{
		private ExportSelectedImagesDialog owner;

		PathModifyListener(ExportSelectedImagesDialog dialog)
		{
			this.owner = dialog;
		}

		@Override
		public void modifyText(ModifyEvent arg0)
		{
			if (owner.pathText.isDisposed())
			{
				return;
			}

			owner.updateOkButton();
		}
	}

	private static class PathFocusListener extends FocusAdapter
	{
		private ExportSelectedImagesDialog owner;

		PathFocusListener(ExportSelectedImagesDialog dialog)
		{
			this.owner = dialog;

		}

		@Override
		public void focusGained(FocusEvent arg0)
		{
			if (owner.pathText.isDisposed())
			{
				return;
			}

			// Selecting the whole path on focus lets the user replace it by simply typing.
			owner.pathText.selectAll();
		}
	}
}
