/*
 * Preference keys and their allowed string values for backup and restore: a requested action, the
 * result of the last run, the last run time, the interval between backups and a first-run flag.
 */
package org.melleno.client.preferences;

public class BackupPreferencesConstants
{
	/**
	 * Holds one of the three BackupRestoreAction_ values below.
	 */
	public static final String BackupRestoreActionPref = "BackupPreferences_BackupRestoreAction";
	
	/**
	 * Shares the string None with BackupRestoreResult_None, so compare a stored value only against
	 * the constants of its own key.
	 */
	public static final String BackupRestoreAction_DoNothingValue = "None";
	public static final String BackupRestoreAction_DoBackupValue = "DoBackup";
	public static final String BackupRestoreAction_DoRestoreValue = "DoRestore";
	
	//The "result" of the last backup/restore
	public static final String BackupRestoreResultPref = "BackupPreferences_BackupRestoreResultPref";
	public static final String BackupRestoreResult_None = "None";
	public static final String BackupRestoreResult_BackupSuccessValue = "BackupSuccess";
	public static final String BackupRestoreResult_BackupCanceledValue = "BackupCanceled";
	public static final String BackupRestoreResult_BackupFailureValue = "BackupFailure";
	public static final String BackupRestoreResult_RestoreSuccessValue = "RestoreSuccess";
	public static final String BackupRestoreResult_RestoreCanceledValue = "RestoreCanceled";
	public static final String BackupRestoreResult_RestoreFailureValue = "RestoreFailure";
	
	//The date and time of the last backup
	public static final String BackupRestoreLastDateTimePref = "BackupPreferences_LastDateTime";
	
	//The time between backups
	public static final String BackupRestoreTimeBetweenBackupsPref = "BackupPreferences_TimeBetweenBackups";
	
	//Flag indicating if PG has been run since install
	public static final String BackupFirstTimePGRun = "BackupPreferences_FirstTimePGRun";
}
