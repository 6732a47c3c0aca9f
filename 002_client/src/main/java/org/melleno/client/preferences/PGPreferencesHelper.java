/*
 * Wraps an Eclipse preferences service so callers read and write string preferences under one
 * qualifier. Writes go through setPreference, which lazily creates an InstanceScope, puts the
 * value into the qualifier's node and flushes it right away when immediateFlush is set. Reads go
 * through getString, which asks the service for the qualifier and then, if alias replacement is
 * on, expands "@user.home" using the user.home system property. The boolean, int and double
 * getters all parse that string. The qualifier and scope context can be changed through setters,
 * which moves every later call to a different node.
 */
package org.melleno.client.preferences;

import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;
import org.melleno.client.common.PGStringUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the Melleno preferences wrapper. All access to the preferences should 
 * go through this class. This provides all the implementation specific details of the 
 * underlying preferences architecture in one place. 
 */
public class PGPreferencesHelper {	
	private Logger log = LoggerFactory.getLogger(this.getClass());

	private static final String UserHomeAlias = "@user.home";
	
	private IPreferencesService prefsService = null;
	/**
	 * When true, a flush failure makes setPreference return null, even though the value was
	 * already put into the in-memory node.
	 */
	private boolean immediateFlush = true;
	/**
	 * Used only by setPreference; reads go through prefsService instead, so this stays null until
	 * the first write or an explicit setScopeContext.
	 */
	private IScopeContext scopeContext;
	private String qualifier;
	private boolean replaceAliasesEnabled = true;
	
	
	/**
	 * Create a new {@link PGPreferencesHelper} that provides easy access to user preferences.
	 * 
	 * By default, the qualifier is "org.melleno.client"
	 * 
	 * @param iPreferencesService
	 */
	public PGPreferencesHelper(IPreferencesService iPreferencesService) {
		this(iPreferencesService, "org.melleno.client");
	}

	/**
	 * Create a new {@link PGPreferencesHelper} using the specified qualifier.
	 * 
	 * @param prefsService
	 * @param prefsQualifier
	 */
	public PGPreferencesHelper(IPreferencesService prefsService, String prefsQualifier) {
		// Only the service is checked; a null qualifier is stored as given.
		if ( prefsService == null ) {
			throw new IllegalArgumentException(
					new StringBuilder("The ")
					.append(IPreferencesService.class.getSimpleName())
					.append(" cannot be null.")
					.toString());
		}
		
		this.prefsService = prefsService;
		this.qualifier = prefsQualifier;
	}

	/**
	 * Keeps a context supplied through setScopeContext and creates an InstanceScope only if none
	 * was set.
	 */
	private void initScopeContext() {
		if ( null == scopeContext ) {
			scopeContext = new InstanceScope();
		}
	}
	
	public boolean isReplaceAliasesEnabled() {
		return replaceAliasesEnabled;
	}

	public void setReplaceAliasesEnabled(boolean replaceAliasesEnabled) {
		this.replaceAliasesEnabled = replaceAliasesEnabled;
	}

	/**
	 * Set the specified preference.
	 * 
	 * @param name
	 * @param value
	 * @return the preferences node, or null if the preference could not be set
	 */
	public Preferences setPreference(String name, String value) {
		boolean success = false;
		Preferences prefs = null;
		
		if ( prefsService != null ) {
			initScopeContext();
			prefs = scopeContext.getNode(qualifier);
			// The put happens before the flush, so a failed flush leaves the value in memory but
			// not persisted.
			prefs.put(name, value);
			
			success = true;
			if ( immediateFlush ) {
				try {
					prefs.flush();
				}
				catch (Exception anyException) {
					success = false;
					log.error(
							new StringBuilder("Failed to write preference to backing store. Cause: ")
							.append(anyException)
							.toString(), anyException);
				}
			}
		}
		
		// On failure the node is discarded, so callers see null, and the failure is logged only at
		// debug level.
		if ( ! success ) {
			prefs = null;
			
			log.debug(
					new StringBuilder("Failed to set preference: ")
					.append(name)
					.append(" = ")
					.append(value)
					.append("   for node: ")
					.append(qualifier)
					.toString());
		}
		
		return prefs;
	}
	
	public String getString(String preferenceName) {
		return getString(preferenceName, null);
	}
	
	public String getString(String preferenceName, String defaultValue) {
		// The default value also passes through alias replacement, so a default containing
		// "@user.home" is expanded too.
		String value = prefsService.getString(qualifier, preferenceName, defaultValue, null);
		
		if ( isReplaceAliasesEnabled() ) {
			value = replaceAliases(value);
		}
		
		return value;
	}
	
	private String replaceAliases(String pathValue) {
		if ( PGStringUtility.isEmptyString(pathValue) ) {
			return pathValue;
		}
		
		// Replace the user.home varable
		String userHome = System.getProperty("user.home");
		// If user.home is unset or empty, the alias is left in the value as literal text.
		if ( PGStringUtility.isNonEmptyString(userHome) ) {
			pathValue = pathValue.replace(UserHomeAlias, userHome);
		}
		
		return pathValue;
	}
	
	/**
	 * Unset yields false, because Boolean.parseBoolean(null) is false; any text other than "true"
	 * (case-insensitive) is also false.
	 */
	public boolean getBoolean(String preferenceName) {
		String strValue = this.getString(preferenceName);
		boolean rval = Boolean.parseBoolean(strValue);
		
		return rval;
	}
	
	/**
	 * The default applies only when the preference is missing; a present value such as "yes" gives
	 * false, not the default.
	 */
	public boolean getBoolean(String preferenceName, boolean defaultValue) {
		String strValue = this.getString(preferenceName);
		boolean rval = defaultValue;
		if ( strValue != null ) {
			rval = Boolean.parseBoolean(strValue);
		}
		
		return rval;
	}
	
	/**
	 * A missing or unparsable value returns the default; "12" gives 12, while "12.0" or " 12" logs
	 * a warning and returns the default.
	 */
	public int getInt(String preferenceName, int defaultValue) {
		String strValue = this.getString(preferenceName);
		int rval = defaultValue;
		
		if ( strValue != null ) {
			try {
				rval = Integer.parseInt(strValue);
			}
			catch (Exception e) {
				log.warn(
					new StringBuilder("Failed to parse integer preference: ")
					.append(preferenceName)
					.append("  with value: ")
					.append(strValue)
					.toString());
			}
		}
		
		return rval;
	}
	
	/**
	 * Same fallback as getInt; for example "1e3" parses to 1000.0, and "abc" logs a warning and
	 * returns the default.
	 */
	public double getDouble(String preferenceName, double defaultValue) {
		String strValue = this.getString(preferenceName);
		double rval = defaultValue;
		
		
		if ( strValue != null ) {
			try {
				rval = Double.parseDouble(strValue);
			}
			catch (Exception e) {
				log.warn(
					new StringBuilder("Failed to parse double preference: ")
					.append(preferenceName)
					.append("  with value: ")
					.append(strValue)
					.toString());
			}
		}
		
		return rval;
	}
	
	public boolean isImmediateFlush() {
		return immediateFlush;
	}

	public void setImmediateFlush(boolean immediateFlush) {
		this.immediateFlush = immediateFlush;
	}
	
	/**
	 * Returns null until the first write or a setScopeContext call.
	 */
	public IScopeContext getScopeContext() {
		return scopeContext;
	}

	public void setScopeContext(IScopeContext scopeContext) {
		this.scopeContext = scopeContext;
	}
	
	public String getQualifier() {
		return qualifier;
	}

	/**
	 * Later reads and writes use the new node; values stored under the old qualifier are not
	 * moved.
	 */
	public void setQualifier(String prefsQualifier) {
		this.qualifier = prefsQualifier;
	}
}
