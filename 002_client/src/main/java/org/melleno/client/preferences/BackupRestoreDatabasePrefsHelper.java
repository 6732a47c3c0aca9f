package org.melleno.client.preferences;

import java.util.Date;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BackupRestoreDatabasePrefsHelper
{
	
	public enum BackupRestoreResult
	{
		None(BackupPreferencesConstants.BackupRestoreResult_None),
		BackupSuccess(BackupPreferencesConstants.BackupRestoreResult_BackupSuccessValue),
		BackupCanceled(BackupPreferencesConstants.BackupRestoreResult_BackupCanceledValue),
		BackupFailure(BackupPreferencesConstants.BackupRestoreResult_BackupFailureValue),
		RestoreSuccess(BackupPreferencesConstants.BackupRestoreResult_RestoreSuccessValue),
		RestoreCanceled(BackupPreferencesConstants.BackupRestoreResult_RestoreCanceledValue),
		RestoreFailure(BackupPreferencesConstants.BackupRestoreResult_RestoreFailureValue);
		
		private String prefValue;
		BackupRestoreResult(String prefValue)
		{
			this.prefValue = prefValue;
		}
		public String getPreferenceValue()
		{
			return prefValue;
		}
		public static BackupRestoreResult getBackupRestoreResult(String preferenceValue)
		{
			for (BackupRestoreResult result : BackupRestoreResult.values())
			{
				if (result.getPreferenceValue().equals(preferenceValue))
				{
					return result;
				}
			}
			return null;
		}
	}
	
	public enum BackupRestoreStartOption
	{
		None(BackupPreferencesConstants.BackupRestoreAction_DoNothingValue),
		Backup(BackupPreferencesConstants.BackupRestoreAction_DoBackupValue),
		Restore(BackupPreferencesConstants.BackupRestoreAction_DoRestoreValue);
		
		private String prefValue;
		BackupRestoreStartOption(String prefValue)
		{
			this.prefValue = prefValue;
		}
		
		public String getPreferenceValue()
		{
			return prefValue;
		}
		
		public static BackupRestoreStartOption getBackupRestoreStartOption(String preferenceValue)
		{
			for (BackupRestoreStartOption startOption : BackupRestoreStartOption.values())
			{
				if (startOption.getPreferenceValue().equals(preferenceValue))
				{
					return startOption;
				}
			}
			return null;
		}
	}
	
	private Logger log = LoggerFactory.getLogger(getClass());
	
	//System properties that force a backup or restore
	private static final String ForceBackupPropertyName = "org.melleno.client.forceBackup";
	private static final String ForceRestorePropertyName = "org.melleno.client.forceRestore";
	
	//Minimum time between backups: one hour
	private static final long HourInMillis = 3600 * 1000l;

	
	private PGPreferencesHelper prefsHelper = new PGPreferencesHelper(Platform.getPreferencesService());
	
	private boolean isPropertyTrue(String propertyName)
	{
		String value = System.getProperty(propertyName);
		boolean rval = false;
		if (value != null)
		{
			try
			{
				rval = Boolean.parseBoolean(value);
			} catch (Exception anyException)
			{
				// Ignored; the property is treated as false
			}
		}
		return rval;
	}
	
	/**
	 * Return true if we are supposed to do a backup regardless of any user preferences,
	 * as indicated by the system property {@value org.melleno.client.forceBackup}  
	 */
	public boolean isForceBackupEnabled()
	{
		return isPropertyTrue(ForceBackupPropertyName);
	}

	/**
	 * Return true if we are supposed to do a restore regardless of any user preferences,
	 * as indicated by the system property {@value org.melleno.client.forceRestore}  
	 */
	public boolean isForceRestoreEnabled()
	{
		return isPropertyTrue(ForceRestorePropertyName);
	}
	
	/**
	 * 
	 * @return The minimum time that can be set for the time between backups
	 */
	public long getMinimumTimeBetweenBackups()
	{
		return HourInMillis;
	}
	/**
	 * @return the prefsHelper
	 */
	public PGPreferencesHelper getPrefsHelper()
	{
		return prefsHelper;
	}

	/**
	 * Retrieve the time between backups from the preferences
	 */
	public long getTimeBetweenBackups()
	{
		//Default to one week
		long DefaultTimeBetweenBackups = 7 * 24 * 60l * 60l * 1000l;
		
		long timeBetweenBackups = DefaultTimeBetweenBackups;
		String timeBetweenBackupsStr = prefsHelper.getString(BackupPreferencesConstants.BackupRestoreTimeBetweenBackupsPref);
		if (timeBetweenBackupsStr != null)
		{
			try
			{
				long timeFromPref = Long.parseLong(timeBetweenBackupsStr);
				if (timeFromPref >= getMinimumTimeBetweenBackups())
				{
					timeBetweenBackups = timeFromPref;
				}
			} catch (Exception anyException)
			{
				log.error("Failed to parse: " + BackupPreferencesConstants.BackupRestoreTimeBetweenBackupsPref + " Cause: " + anyException, anyException);
			}
		}
		return timeBetweenBackups;
	}
	
	/**
	 * Set the time between backups.  If the value specified is less than 1 hour,
	 * then a one hour time will be set.
	 * @param milliseconds
	 */
	public void setTimeBetweenBackups(long milliseconds)
	{
		long minTimeBetweenBackups = getMinimumTimeBetweenBackups();
		long millisToSet = milliseconds;
		if (millisToSet < minTimeBetweenBackups)
		{
			millisToSet = minTimeBetweenBackups;
		}
		prefsHelper.setPreference(BackupPreferencesConstants.BackupRestoreTimeBetweenBackupsPref, Long.toString(millisToSet));
	}

	/**
	 * Return true if a last backup date is stored, the time between backups has passed
	 * since then, and the start option is "None".
	 * @param backupRestore the chosen start option
	 */
	public boolean isTimeBetweenBackupsExpired(BackupRestoreStartOption backupRestore)
	{
		String lastDateTimeStr = prefsHelper.getString(BackupPreferencesConstants.BackupRestoreLastDateTimePref);
		if (lastDateTimeStr != null && lastDateTimeStr.length() > 0)
		{
			Date lastBackupDate = null;
			try
			{
				long millisSinceEpoch = Long.parseLong(lastDateTimeStr);
				lastBackupDate = new Date(millisSinceEpoch);
			} catch (Exception anyException)
			{
				log.error("Failed to parse date for preference: " + BackupPreferencesConstants.BackupRestoreLastDateTimePref 
						+ "  Value: " + lastDateTimeStr + "   Cause: " + anyException);
			}
			if (lastBackupDate != null)
			{
				if (backupRestore == BackupRestoreStartOption.None)
				{
					Date now = new Date();
					long timeDiff = now.getTime() - lastBackupDate.getTime();
					long timeBetweenBackups = getTimeBetweenBackups();
					if (timeDiff >= timeBetweenBackups)
					{
						return true;
					}
				}
			}
				
		}
		return false;
		
	}
	
	/**
	 * Set the last backup date
	 * @param lastBackupDate
	 */
	public void setLastBackupDate(Date lastBackupDate)
	{
		long millisSinceEpoch = 0;
		if (lastBackupDate != null)
		{
			millisSinceEpoch = lastBackupDate.getTime(); 
		}
		prefsHelper.setPreference(BackupPreferencesConstants.BackupRestoreLastDateTimePref, Long.toString(millisSinceEpoch));
	}
	
	/**
	 * Return the user's preference for what to do when PG is started up; "None" if not set.
	 */
	public BackupRestoreStartOption getBackupRestoreStartOption()
	{
		String value = prefsHelper.getString(BackupPreferencesConstants.BackupRestoreActionPref);
		BackupRestoreStartOption startOption = BackupRestoreStartOption.getBackupRestoreStartOption(value);
		//If can't find, default to none
		if (startOption == null)
		{
			startOption = BackupRestoreStartOption.None;
		}
		return startOption;
	}
	
	/**
	 * Set the option for what to do when PG is started up
	 * @param startOption
	 */
	public void setBackupRestoreStartOption(BackupRestoreStartOption startOption)
	{
		String prefValue = null;
		if (startOption != null)
		{
			prefValue = startOption.getPreferenceValue();
		}
		if (prefValue == null)
		{
			prefValue = BackupRestoreStartOption.None.getPreferenceValue();
		}
		prefsHelper.setPreference(BackupPreferencesConstants.BackupRestoreActionPref, prefValue);
	}
	
	/**
	 * Sets flag indicating this is/is not the first time PG has been run.
	 * @param value
	 */
	public void setFirstTimePGRun(boolean value)
	{
		prefsHelper.setPreference(BackupPreferencesConstants.BackupFirstTimePGRun, Boolean.toString(value));
	}

	/**
	 * Returns boolean indicating if PG has been run since install.
	 */
	public boolean isFirstTimePGRun()
	{
		String value = prefsHelper.getString(BackupPreferencesConstants.BackupFirstTimePGRun, Boolean.toString(true));
		boolean rval = true;
		try
		{
			rval = Boolean.parseBoolean(value);
		} catch (Exception anyException)
		{
		}
		return rval;
	}
	
	/**
	 * Returns the result of the last backup or restore; "None" if not set.
	 */
	public BackupRestoreResult getBackupRestoreResult()
	{
		String value = prefsHelper.getString(BackupPreferencesConstants.BackupRestoreResultPref);
		BackupRestoreResult result = BackupRestoreResult.getBackupRestoreResult(value);
		if (result == null)
		{
			result = BackupRestoreResult.None;
		}
		return result;
	}
	
	public void setBackupRestoreResult(BackupRestoreResult result)
	{
		String prefValue = null;
		if (result != null)
		{
			prefValue = result.getPreferenceValue();
		}
		if (prefValue == null)
		{
			prefValue = BackupRestoreStartOption.None.getPreferenceValue();
		}
		prefsHelper.setPreference(BackupPreferencesConstants.BackupRestoreResultPref, prefValue);
	}
	
	
	

}
