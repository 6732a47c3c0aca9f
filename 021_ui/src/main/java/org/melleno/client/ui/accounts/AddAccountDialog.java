/*
 * Lets the user pick one publisher account service from a dialog of radio buttons. The constructor
 * fetches the publisher services from the registry. createDialogArea then builds one radio per
 * service, stores each button with its service in a map, and preselects the first one. Each
 * radio's listener updates selectedService, which callers read through getSelectedService once the
 * dialog closes. If createDialogArea has not run, or there are no publisher services,
 * getSelectedService returns null.
 */
package org.melleno.client.ui.accounts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.melleno.client.common.PGStringUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddAccountDialog extends Dialog {
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Links each radio button to its service, so a selection listener can find its service without
     * keeping an index.
     */
    Map<Button, IAccountService> buttonServices;
    /**
     * Starts as null, is set to the first service when the area is built, and then follows each
     * radio selection.
     */
    IAccountService selectedService;
    private List<IAccountService> publisherServices;

    public AddAccountDialog(Shell shell) {
        super(shell);
        buttonServices = new HashMap<Button, IAccountService>();
        // Fetched once here, so the radios show the registry's publisher services as they were
        // when the dialog was constructed.
        publisherServices = AccountServiceRegistry.getInstance().getAccountServices(AccountServiceType.Publisher);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText("Photo Sharing Set-up");

        final Composite composite = new Composite(parent, 4);
        GridLayout containerGL = new GridLayout(1, false);
        containerGL.verticalSpacing = 10;
        containerGL.marginTop = 5;
        containerGL.marginLeft = 20;
        containerGL.marginRight = 20;
        containerGL.marginBottom = 15;
        composite.setLayout(containerGL);

        // Title
        Label l = new Label(composite, SWT.NONE);
        l.setText("Configure uploading photos to:");

        Button firstButton = null;
        if (publisherServices != null && publisherServices.size() > 0) {
            int i = 0;
            for (final IAccountService service : publisherServices) {
                String label = service.getName();
                // Falls back to the class name so that no radio is shown with a blank label.
                if (PGStringUtility.isEmptyString(label)) {
                    label = service.getClass().getName();
                    logger.debug("Account Service has empty name, use class name instead: " + label);
                }

                final Button button1 = new Button(composite, SWT.RADIO);
                GridData layoutData = new GridData();
                layoutData.horizontalIndent = 10;
                button1.setLayoutData(layoutData);
                button1.setText(label);
                buttonServices.put(button1, service);

                // Only the first pass of the loop (i is 0) records its button for preselection.
                if (i == 0) {
                    firstButton = button1;
                }
                i++;

                button1.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // Looks the service up through the map instead of using the captured
                        // service.
                        selectedService = buttonServices.get(button1);
                    }
                });
            }

            // Select the first service option and use it as the selected publisher service
            if (firstButton != null) {
                firstButton.setSelection(true);
                firstButton.setFocus();

                // SWT's setSelection sends no selection event, so the listener never runs here and
                // the first service has to be assigned directly.
                selectedService = publisherServices.get(0);
            }
        }
        return composite;
    }

    public IAccountService getSelectedService() {
        return selectedService;
    }
}
