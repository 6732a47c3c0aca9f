/*
 * Asks the user for an existing folder to bulk-import images from, either typed into a text field
 * or picked with a native directory chooser. OK is enabled only while the field names an existing
 * directory. That check runs on every text change and once when the button bar is created. On OK
 * the field's text is copied into folderPath, which the caller reads through getImportFolderPath
 * after the dialog returns. The browse button's icon belongs to the dialog and is disposed in
 * close.
 */
package org.melleno.client.ui.dialogs;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.melleno.client.ui.PGUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BulkImportDialog extends Dialog {

    private Logger log = LoggerFactory.getLogger(getClass());

    Composite composite;

    private Label folderLabel;

    Text pathText;

    private Button browseButton;

    /**
     * Created in createDialogArea and disposed in close, so each dialog instance owns its own
     * copy.
     */
    private Image icon;

    private Label noticeLabel;

    /**
     * Set only in okPressed, so it stays null when the dialog is cancelled or closed another way.
     */
    private String folderPath;

    public BulkImportDialog(Shell shell) {
        super(shell);
    }

    public String getImportFolderPath() {
        return folderPath;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        composite = new Composite(parent, SWT.NONE);

        folderLabel = new Label(composite, SWT.WRAP);
        folderLabel.setText("Choose the folder from which to import images:");

        pathText = new Text(composite, SWT.SINGLE | SWT.BORDER);

        browseButton = new Button(composite, SWT.PUSH);
        browseButton.setText("Browse...");
        this.icon = PGUI.getInstance().createImage("/exportfolder.png");
        browseButton.setImage(icon);

        noticeLabel = new Label(composite, SWT.WRAP);
        noticeLabel.setText("The images will not be modified in any way and will remain in their current location on disk.");

        GridLayout layout = new GridLayout();
        // Ten columns put the path field (nine cells) and browse button (one cell) on one row,
        // below a label that spans the full width.
        layout.numColumns = 10;
        composite.setLayout(layout);

        GridData gridData;

        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.horizontalSpan = layout.numColumns;
        folderLabel.setLayoutData(gridData);

        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.horizontalSpan = layout.numColumns - 1;
        // A preferred width keeps the dialog from opening too narrow to show a typical path.
        gridData.widthHint = 320;
        pathText.setLayoutData(gridData);

        gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gridData.horizontalSpan = 1;
        browseButton.setLayoutData(gridData);

        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.horizontalSpan = layout.numColumns - 1;
        noticeLabel.setLayoutData(gridData);

        getShell().setText("Bulk Import");

        // Listeners are attached only after every widget they touch has been created.
        addListeners();

        composite.layout(true, true);

        return composite;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // JFace creates the dialog area before the button bar, so the OK button does not exist
        // until super.createButtonBar returns. This is the earliest point where its initial
        // disabled state can be set.
        Control bar = super.createButtonBar(parent);
        updateOkButton();
        return bar;
    }

    private void addListeners() {
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                browseForFolder();
            }
        });
        // Fires both for typing and for setText from the browse dialog, so either route
        // re-evaluates OK.
        pathText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                refreshOkButton();
            }
        });
        pathText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent event) {
                // Selecting everything on focus lets a newly typed path replace the old one
                // instead of being appended to it.
                selectPathText();
            }
        });
    }

    private void selectPathText() {
        // Focus and modify events can still arrive while the dialog is being torn down, so
        // disposed widgets are skipped.
        if (pathText.isDisposed()) {
            return;
        }
        pathText.selectAll();
    }

    private void refreshOkButton() {
        if (pathText.isDisposed()) {
            return;
        }
        updateOkButton();
    }

    /**
     * Requires the OK button to exist already. For example, "   " leaves OK disabled because it is
     * blank after trimming, and a path to a regular file leaves OK disabled because it is not a
     * directory. Only a path to an existing folder enables OK. The untrimmed text is what is
     * passed to File.
     */
    final void updateOkButton() {
        Button okButton = getButton(IDialogConstants.OK_ID);
        boolean enabled = false;
        String text = pathText.getText();
        if (text != null && !text.trim().isEmpty() && new File(text).isDirectory()) {
            enabled = true;
        }
        okButton.setEnabled(enabled);
    }

    private void browseForFolder() {
        if (composite.isDisposed()) {
            return;
        }
        DirectoryDialog dialog = new DirectoryDialog(composite.getShell());
        dialog.setText("Choose a folder from which to import");
        dialog.setMessage("Choose the folder from which to import images.");
        String path = pathText.getText();
        // The chooser opens at whatever the field currently holds.
        if (path != null) {
            dialog.setFilterPath(path);
        }
        // open returns null when the user cancels, which leaves the field unchanged.
        String dir = dialog.open();
        if (dir != null) {
            pathText.setText(dir);
        }
    }

    /**
     * Applies the same ten-column grid and cell data that createDialogArea sets up.
     */
    private void applyLayout() {
        GridLayout layout = new GridLayout();
        layout.numColumns = 10;
        composite.setLayout(layout);

        GridData gridData;

        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.horizontalSpan = layout.numColumns;
        folderLabel.setLayoutData(gridData);

        gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gridData.horizontalSpan = layout.numColumns - 1;
        gridData.widthHint = 320;
        pathText.setLayoutData(gridData);

        gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gridData.horizontalSpan = 1;
        browseButton.setLayoutData(gridData);

        gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData.horizontalSpan = layout.numColumns - 1;
        noticeLabel.setLayoutData(gridData);
    }

    @Override
    protected void okPressed() {
        // The text is captured before super.okPressed closes the dialog and disposes the field.
        this.folderPath = pathText.getText();
        super.okPressed();
    }

    @Override
    public boolean close() {
        // A failure while disposing the icon is only logged, so super.close still runs and the
        // dialog still closes.
        try {
            if (icon != null) {
                icon.dispose();
            }
        } catch (Exception e) {
            log.warn("Failed to dispose of image icon.", e);
        }
        return super.close();
    }
}
