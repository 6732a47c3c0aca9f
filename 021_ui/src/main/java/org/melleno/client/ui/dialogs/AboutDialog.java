package org.melleno.client.ui.dialogs;

import java.util.Dictionary;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.melleno.client.ui.Messages;
import org.melleno.client.ui.MelleNoUIPlugin;
import org.melleno.client.ui.infrastructure.icon.IconFactory;

/**
 * The "About" box dialog for the application
 */
public class AboutDialog extends Dialog {

    /**
     * Created once when the class loads and shared by every instance of the dialog.
     */
    private static final Image logo = IconFactory.getInstance().createImage("/aboutlogo.png"); //$NON-NLS-1$

    public AboutDialog(Shell shell) {
        super(shell);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
     * .Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite outer_composite = new Composite(parent, SWT.NONE);

        // The first column holds the logo and the second holds the text labels.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginLeft = 10;
        gridLayout.marginRight = 25;
        gridLayout.marginTop = 6;
        gridLayout.marginBottom = 0;
        gridLayout.horizontalSpacing = 12;
        gridLayout.verticalSpacing = 15;

        outer_composite.setLayout(gridLayout);

        final String title = Messages.getString("AboutTitle");
        getShell().setText(title);

        Label logoLabel = new Label(outer_composite, SWT.NONE);
        logoLabel.setImage(logo);
        GridDataFactory.fillDefaults().span(1, 2).align(SWT.CENTER, SWT.BEGINNING).applyTo(logoLabel);

        final Label label_version = new Label(outer_composite, SWT.NONE);
        String bundleVersion = getBundleVersion();
        String name = Messages.getString("AboutName");
        String labelText;
        // With a version of 1.2.0 the label reads name + " (1.2.0)."; with no version it is just
        // name + ".".
        if (bundleVersion != null) {
            labelText = name + " (" + bundleVersion + ").";
        } else {
            labelText = name + ".";
        }
        label_version.setText(labelText);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).indent(0, 14).applyTo(label_version);

        final Label label_copyright = new Label(outer_composite, SWT.NONE);
        label_copyright.setText(Messages.getString("AboutCopyright"));
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).indent(0, 2).applyTo(label_copyright);

        return outer_composite;
    }

    /**
     * Returns null when there is no bundle or no headers. Otherwise it returns the header value
     * cast to String, which is null when the manifest has no "Bundle-Version" entry.
     */
    private static String getBundleVersion() {
        Bundle bundle = MelleNoUIPlugin.getInstance().getBundle();
        if (bundle == null) {
            return null;
        }
        Dictionary dic = bundle.getHeaders();
        if (dic == null) {
            return null;
        }
        return (String) dic.get("Bundle-Version");
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the only button and the default button, so pressing Enter closes the dialog.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
}
