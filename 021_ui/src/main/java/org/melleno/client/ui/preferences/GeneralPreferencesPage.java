/*
 * Preference page with one check box bound to the "org.melleno.client.ConfirmQuitting" key in the
 * instance-scope "org.melleno.client" store. On OK it first lets the superclass copy the editor
 * values into the store, then writes the store only if it changed. Any exception during either
 * step is logged and makes OK return false.
 */
package org.melleno.client.ui.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralPreferencesPage extends 
		FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public static final String ID = "org.melleno.client.ui.preferences.GeneralPreferencesPage";
	
	private Logger log = LoggerFactory.getLogger(this.getClass());

	private ScopedPreferenceStore scopedStore = 
		new ScopedPreferenceStore(new InstanceScope(), "org.melleno.client");
	
	public GeneralPreferencesPage() {
		super(GRID);
		this.setPreferenceStore(scopedStore);
		noDefaultAndApplyButton();    	// no defaults button; no apply button
	}
	
	@Override
	protected void createFieldEditors() {
        Composite parent = getFieldEditorParent();

        BooleanFieldEditor confirmQuitting = 
        	new BooleanFieldEditor(
        		"org.melleno.client.ConfirmQuitting", 
        		"Confirm quitting melleno", 
        		parent);
		addField(confirmQuitting);        	
	}

	@Override
	public void init(IWorkbench workbench) {
	}
	
    @Override
    public boolean performOk() {
        // Stays true unless the store or the save throws; a false return tells the JFace
        // preference dialog that OK was refused.
        boolean isOk = true;	// default
    	try {
    		// store the field editor values into the preference store
    		super.performOk();
    		// Skips the write when the check box value was not changed.
    		if (scopedStore.needsSaving()) {
    			scopedStore.save();
    		} // else no need to save
        } catch (Exception e) {
        	isOk = false;
        	String errMsg = "Failed to save " + this.getClass().toString() + 
        		" preferences. Cause: " + e;
			// Only the message is logged, not the exception object, so no stack trace appears.
			log.error(errMsg);
        }
        return isOk;
	}


}
