/*
 * Preference page with one accounts editor for publisher-type services, stored under the
 * "org.melleno.client.publishing.Accounts" key. The page uses an instance-scope store for the
 * "org.melleno.client" node. On OK it saves that store, then lets the superclass finish. An
 * IOException from the save is logged and swallowed, so OK still goes ahead.
 */
package org.melleno.client.ui.preferences;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.melleno.client.ui.accounts.AccountServiceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountsPreferencesPage extends 
		FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	public static final String ID = "org.melleno.client.ui.preferences.AccountsPreferencesPage";
	
	/**
	 * Store for the "org.melleno.client" node in instance scope, installed as this page's store by
	 * the constructor.
	 */
	private ScopedPreferenceStore scopedStore = 
		new ScopedPreferenceStore(new InstanceScope(), "org.melleno.client");
	
	public AccountsPreferencesPage() {
		super(GRID);
		this.setPreferenceStore(scopedStore);
		noDefaultAndApplyButton();    	// no defaults button; no apply button
	}
	
	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected void createFieldEditors() {
        Composite parent = getFieldEditorParent();
        AccountsFieldEditor editor = new AccountsFieldEditor(
        		"org.melleno.client.publishing.Accounts", 
        		"Photo sharing services:", 
        		parent,
        		AccountServiceType.Publisher);
		addField(editor);		
	}

    @Override
    public boolean performOk() {
    	try {
    		// The cast holds because the constructor installed a ScopedPreferenceStore; a
    		// different store set later would make this throw ClassCastException.
    		ScopedPreferenceStore scopedStore = (ScopedPreferenceStore)getPreferenceStore();
    		scopedStore.save();
    	} catch (IOException e) {
        	String errMsg = "Exception while saving preferences. Cause: " + e;
        	log.error(errMsg, e);
        }
        // Returns whatever the superclass decides; a failed save never blocks OK.
        return super.performOk();
    }

}
