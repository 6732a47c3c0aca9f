/*
 * Stores two update flags, "update in progress" and "manual update required", as "true"/"false"
 * string preferences through the helper. Reads treat a missing value, or anything other than
 * "true", as false. A system property can force "manual update required" to true on read without
 * changing the stored flag. clearPreferences writes false to both flags.
 */
package org.melleno.client.preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdatePreferences {
	private Logger log = LoggerFactory.getLogger(this.getClass());

	private static final String UpdateInProgressPreference = "org.melleno.client.preferences.update_in_progress";
	private static final String ManualUpdateRequiredPreference = "org.melleno.client.preferences.update_manual_update_required";
	
	/**
	 * Read with Boolean.parseBoolean, so only "true" (case-insensitive) forces the flag; an unset
	 * property has no effect.
	 */
	private static final String ForceManualUpdateSystemProperty = "org.melleno.client.update.force_manual_update";
	
	private PGPreferencesHelper prefsHelper;

	public UpdatePreferences(PGPreferencesHelper prefsHelper) {
		this.prefsHelper = prefsHelper;
	}
	
	private void setBooleanPreference(String prefName, boolean value) {
		log.debug("Set Update preference: " + prefName + " = " + value);
		// The helper's result is ignored, so a failed write only shows up in the helper's log.
		prefsHelper.setPreference(prefName, Boolean.toString(value));
	}
	
	private boolean getBooleanPreference(String prefName) {
		String value = prefsHelper.getString(prefName);
		boolean rval = Boolean.parseBoolean(value);
		
		log.debug("Update preference "  + prefName + " raw value: " + value + "   Converted value: " + rval);
		return rval;
	}

	public boolean isUpdateInProgress() {
		return getBooleanPreference(UpdateInProgressPreference);		
	}
	public void setUpdateInProgress(boolean value) {
		setBooleanPreference(UpdateInProgressPreference, value);
	}

	public boolean isManualUpdateRequired() {
		boolean rval = false;
		
		// A System property can force a manual update regardless of the stored preference
		String manualUpdateProperty = System.getProperty(ForceManualUpdateSystemProperty);
		if ( Boolean.parseBoolean(manualUpdateProperty) ) {
			log.debug("Forcing true for isManualUpdateRequired due to property: " + ForceManualUpdateSystemProperty);
			
			rval = true;
		}
		else {
			// Reached only when the system property does not parse as true.
			rval = getBooleanPreference(ManualUpdateRequiredPreference);
		}
		
		return rval;
	}

	public void setManualUpdateRequired(boolean value) {
		if ( value ) {
			log.debug("WARNING: Manual update is now required!");
		}
		
		setBooleanPreference(ManualUpdateRequiredPreference, value);
	}

	/**
	 * Clear all preferences for the Update ("in progress" and manual update flags).
	 */
	public void clearPreferences() {
		log.debug("Resetting all update preferenecs.");
		setUpdateInProgress(false);
		// These are two separate writes; if the second fails, the in-progress flag is already
		// cleared.
		setManualUpdateRequired(false);
	}
}
