/*
 * A JFace dialog that lists the accounts of one IAccountService in a read-only combo, preselects
 * the account whose name was stored as last used, and on OK stores the chosen name and exposes the
 * matching IAccount. The constructor rejects a null service and opens a preferences helper keyed
 * by the service's class name. createDialogArea builds the widgets, and createContents then fills
 * the combo and the name map, chooses the initial selection and sets the OK button state.
 * okPressed records the choice that getSelectedAccount later looks up.
 */
package org.melleno.client.ui.accounts;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration dialog that allows the user to select one of multiple available
 * accounts of an account service.
 */
public class AccountPickerDialog extends Dialog {
    
    private Logger logger = LoggerFactory.getLogger(this.getClass());      

    private Composite dialogArea;
    
    private Label messageLabel;
    private Label accountLabel;
    private Combo accountCombo;
    
    /**
     * Stays null until okPressed accepts a non-empty combo text, so getSelectedAccount gives null
     * after Cancel.
     */
    private String selectedAccountName;
    
    private IAccountService accountService;
    
    /** The set of Accounts available for the dialog to choose from - this is populated
     *  when the account picker dialog is loading.
     */
    private List accounts;
    
    /**
     * Maps each listed account name to its account. Duplicate names keep the last one listed, and
     * entries are added or replaced but never removed.
     */
    private Map accountsByName;
    
    private PGPreferencesHelper preferences;
    
    public AccountPickerDialog(Shell parentShell, IAccountService accountService) {
        super(parentShell);
        if (accountService == null) {
            logger.error("Account Service cannot be null in order to open the AccountPickerDialog.");
            throw new PGException("Account Service cannot be null in order to open the AccountPickerDialog.");            
        }
        this.accountService = accountService;
        
        // Keys the preferences by the service implementation's class name, so each service
        // remembers its own last-used account.
        String pluginId = accountService.getClass().getName();
        this.preferences = PGCore.getInstance().createPreferencesHelper(pluginId);
        
        this.accountsByName = new HashMap();        
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(accountService.getName() + " Accounts");
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */    
    @Override
    protected Control createDialogArea(Composite parent) {

        this.dialogArea =
            new Composite(parent, SWT.NONE);       
        // Two columns: the message label spans both, and below it the "Account:" label sits next
        // to the combo, which grabs the extra width.
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(10, 10).spacing(10, 8).applyTo(dialogArea);                
      
        messageLabel = new Label(dialogArea, SWT.NONE);
        messageLabel.setText("Select the " + accountService.getName() + " account to upload photos to: ");
        GridDataFactory.fillDefaults().span(2, 1).align(SWT.BEGINNING, SWT.CENTER).applyTo(messageLabel);
        
        accountLabel = new Label(dialogArea, SWT.NONE);
        accountLabel.setText("Account:");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).applyTo(accountLabel);
        
        accountCombo = new Combo(dialogArea, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(accountCombo);
        // Every change to the combo text, including the programmatic setText calls during loading,
        // re-checks whether OK may be enabled.
        accountCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateOkButtonState();
            }
        });
  
        return dialogArea;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent) {
        // Must run first: the superclass builds the dialog area, which creates the combo, and the
        // button bar that updateOkButtonState needs through getButton.
        Control control = super.createContents(parent);
        
        //  Load up the available accounts and track them by name
        accountCombo.removeAll();        
        accounts = accountService.listAccounts();
        Iterator i = accounts.iterator();
        while (i.hasNext()) {
            IAccount account = (IAccount)i.next();
            String accountName = account.getAccountName();
            accountCombo.add(accountName);
            // The combo shows every name, including duplicates, but the map resolves a name to the
            // last account with that name.
            accountsByName.put(accountName, account);
        }
        
        //  Try to select the last used account - if one is present
        IAccount lastUsed = null;
        // The same preference key is read and written elsewhere in this class, and it holds only
        // the account name, not the account.
        String lastUsedAccountName = preferences.getString("org.melleno.client.publishing.LastUsedAccountName");
        if (PGStringUtility.isEmptyString(lastUsedAccountName)) {
            lastUsed = null;
        }
        else {
            lastUsed = (IAccount)accountsByName.get(lastUsedAccountName);
        }
        
        // A stored name that is no longer listed falls through to the first item. With no accounts
        // the combo stays empty and OK stays disabled.
        if (lastUsed != null) {
            accountCombo.setText(lastUsed.getAccountName());
        }
        else {
            if (accountCombo.getItemCount() > 0) {
                String firstAccount = accountCombo.getItem(0);
                accountCombo.setText(firstAccount);
            }
        }
        
        updateOkButtonState();
        
        return control;        
    }

    /**
     * Reload the list of accounts
     */
    private void reloadAccounts() {
        // Repeats the loading and preselection steps of createContents, without re-checking the OK
        // button state.
        accountCombo.removeAll();        
        this.accounts = accountService.listAccounts();
        Iterator i = accounts.iterator();
        while (i.hasNext()) {
            IAccount account = (IAccount)i.next();
            String accountName = account.getAccountName();
            accountCombo.add(accountName);
            accountsByName.put(accountName, account);
        }        
        
        IAccount lastUsed = null;
        String lastUsedAccountName = preferences.getString("org.melleno.client.publishing.LastUsedAccountName");
        if (PGStringUtility.isEmptyString(lastUsedAccountName)) {
            lastUsed = null;
        }
        else {
            lastUsed = (IAccount)accountsByName.get(lastUsedAccountName);
        }
        
        if (lastUsed != null) {
            accountCombo.setText(lastUsed.getAccountName());
        }
        else {
            if (accountCombo.getItemCount() > 0) {
                String firstAccount = accountCombo.getItem(0);
                accountCombo.setText(firstAccount);
            }
        }        
    }
    
    /**
     * Returns null both when no name is stored and when the stored name matches no listed account.
     */
    private IAccount getLastUsedAccount() {
        IAccount lastUsed = null;
        String lastUsedAccountName = preferences.getString("org.melleno.client.publishing.LastUsedAccountName");
        if (PGStringUtility.isEmptyString(lastUsedAccountName)) {
            return null;
        }
        lastUsed = (IAccount)accountsByName.get(lastUsedAccountName);        
        return lastUsed;
    }
    
    private void saveLastUsedAccount() {
        // Skips empty names so a blank selection never replaces the stored last-used name.
        if (PGStringUtility.isEmptyString(selectedAccountName)) {
            return;
        }        
        preferences.setPreference("org.melleno.client.publishing.LastUsedAccountName", selectedAccountName);
    }
    
    /**
     * Enables OK only when the combo shows a non-empty name. With a read-only combo that text can
     * only come from a listed item.
     */
    final void updateOkButtonState() {
        String text = accountCombo.getText();
        boolean ok = false;
        if (PGStringUtility.isNonEmptyString(text)) {
            ok = true;
        }
        getButton(IDialogConstants.OK_ID).setEnabled(ok);                
    }    
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */    
    @Override
    protected void okPressed() {
        
        // With no selection the method returns without calling the superclass, so the dialog stays
        // open.
        String text = accountCombo.getText();
        if (PGStringUtility.isEmptyString(text)) {
            return;
        }
        this.selectedAccountName = text;
        if (!PGStringUtility.isEmptyString(this.selectedAccountName)) {
            //  Save this as the account to pre-populate when the dialog is re-opened at a later time...
            preferences.setPreference("org.melleno.client.publishing.LastUsedAccountName", this.selectedAccountName);
        }
        
        // The superclass sets the OK return code and closes the dialog after the name has been
        // stored.
        super.okPressed();
    }
    
    /**
     * Resolves the stored name through the name map, so a duplicated name yields the last account
     * listed under it.
     */
    public IAccount getSelectedAccount() {
        return (IAccount)accountsByName.get(selectedAccountName);
    }
}
