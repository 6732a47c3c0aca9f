/*
 * Runs the post-install update. It copies the current Derby database into a new sibling directory,
 * updates the schema in that copy, and then points the stored JDBC URL at the copy; the original
 * database is left in place. If the copy or the schema update fails, the feature versions recorded
 * by FeatureDataManager are rolled back. copyDatabase sets updatedDbDir and
 * updatedDbConnectionUrl, which createDbUpdate and switchToUpdatedDatabase read later, so the copy
 * has to come first. Each listener callback is wrapped so that an exception from the listener is
 * logged and ignored. onExit runs on every path.
 */
package org.melleno.client.update.core;

import java.io.File;
import java.util.UUID;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.common.RecursiveFileCopy;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.model.persistence.DbDirectHelper;
import org.melleno.client.model.persistence.DbUpdate;
import org.melleno.client.model.persistence.DbVersion;
import org.melleno.client.persistence.DbConfigurationFactory;
import org.melleno.client.persistence.DerbyConnectionUrlParser;
import org.melleno.client.persistence.IDbConfiguration;
import org.melleno.client.preferences.ISettingsManager;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.preferences.SettingsManager;
import org.melleno.client.preferences.SettingsManagerNoPrefs;
import org.melleno.client.preferences.UpdatePreferences;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateController {
	private Logger log = LoggerFactory.getLogger(getClass());

	private static final String	DbDirPrefix = "db_";

	private FeatureDataManager featureDataManager = new FeatureDataManager();
	private IUpdateStepListener updateListener;
	private UpdatePreferences updatePrefs;
	private ISettingsManager settingsManager;
	/**
	 * Both stay null until copyDatabase reaches that step; updatedDbDir is set before the copy
	 * itself, so after a failed copy it can name a partial copy.
	 */
	private File updatedDbDir;
	private String updatedDbConnectionUrl;

	public UpdateController(IUpdateStepListener updateHandler) {
		updateListener = updateHandler;

		PGPreferencesHelper prefsHelper = PGBootstrap.getInstance().createPreferencesHelper();
		updatePrefs = new UpdatePreferences(prefsHelper);
		settingsManager = new SettingsManager(prefsHelper);
	}

	public void doUpdateSteps() {
		boolean databaseUpdateSuccess;
		boolean databaseCopySuccess;

		try {
			// With the manual-update flag set, the in-progress flag is cleared and nothing else
			// runs, not even a rollback. A failed rollback sets this flag, so the next run stops
			// here.
			if (updatePrefs.isManualUpdateRequired()) {
				updatePrefs.setUpdateInProgress(false);
				log.debug("Update started when update was disabled. Aborting update.");
			}
			else {
				log.debug("Update starting. (post install)");
				// It starts false, so a failed copy also leads into doRollbackSteps even though
				// the schema update never ran.
				databaseUpdateSuccess = false;
				databaseCopySuccess = doDatabaseCopySteps();
				if (databaseCopySuccess) {
					databaseUpdateSuccess = doDatabaseUpdateSteps();
				}

				if (!databaseUpdateSuccess) {
					doRollbackSteps();
				}
			}
		}
		finally {
			onExit();
		}
	}

	private ISettingsManager getSettingsManager() {
		return settingsManager;
	}

	/**
	 * The URL switch comes only after the schema update succeeds, and success is set before the
	 * feature data is cleared. A failure to clear is caught on its own, so it can't turn a
	 * finished update into a rollback.
	 */
	private boolean doDatabaseUpdateSteps() {
		boolean success = false;

		try {
			IProgressMonitor monitor = getUpdateDatabaseProgressMonitor();

			onUpdateDatabaseStart();
			updateDatabase(monitor);
			// The local flag is fixed at false, so this call never throws as written.
			conditionallyForceDatabaseUpdateFailure();
			switchToUpdatedDatabase();
			success = true;

			try {
				featureDataManager.clearFeatureData();
			}
			catch (Exception anyException) {
				log.error("Failed to clear feature data. Cause: " + anyException, anyException);
			}
			onUpdateDatabaseSuccess();
		}
		catch (Exception anyException) {
			onUpdateDatabaseFailure(anyException);
		}

		return success;
	}

	/**
	 * Saves the copy's URL through the preference-backed settings manager; an empty URL throws, so
	 * the stored URL is left unchanged.
	 */
	private void switchToUpdatedDatabase() {
		if (PGStringUtility.isEmptyString(updatedDbConnectionUrl)) {
			throw new PGException("Updated database connection url was invalid: " + updatedDbConnectionUrl
					+ " for directory: " + updatedDbDir);
		}

		settingsManager.setJdbcConnectionUrl(updatedDbConnectionUrl);
	}

	private boolean doDatabaseCopySteps() {
		boolean success = false;

		try {
			IProgressMonitor monitor = getBackupDatabaseProgressMonitor();

			onBackupDatabaseStart();
			copyDatabase(monitor);
			onBackupDatabaseSuccess();
			success = true;
		}
		catch (Exception anyException) {
			onBackupDatabaseFailure(anyException);
		}

		return success;
	}

	/**
	 * Runs when the copy or the update fails. If rolling back throws, manualUpdateRequired is set
	 * so later runs stop early. The feature data is cleared in every case.
	 */
	private void doRollbackSteps() {
		try {
			// Roll-back every feature data item in the list
			FeatureRollback featureRollback = new FeatureRollback(featureDataManager);
			featureRollback.rollbackFeatureVersions();
			conditionallyForceRollbackFailure();
		}
		catch (Exception anotherException) {
			updatePrefs.setManualUpdateRequired(true);
			onRollbackFeatureVersionsFailure(anotherException);
			log.error(anotherException.getMessage(), anotherException);
		}
		finally {
			featureDataManager.clearFeatureData();
		}
	}

	private void conditionallyForceDatabaseUpdateFailure() {
		boolean forceFailure = false;

		if (forceFailure) {
			throw new PGException("Forcing update failure. (DEBUG)");
		}
	}

	private void conditionallyForceRollbackFailure() {
		boolean forceFailure = false;

		if (forceFailure) {
			throw new PGException("Forcing update feature rollback failure. (DEBUG)");
		}
	}

	// Returns the progress monitor - null if failed or if unimplemented
	private IProgressMonitor getBackupDatabaseProgressMonitor() {
		log.debug("getBackupDatabaseProgressMonitor");
		if (updateListener != null) {
			try {
				return updateListener.getBackupDatabaseProgressMonitor();
			}
			catch (Exception anyException) {
				log.error("Ignored exception from update listener getBackupDatabaseProgressMonitor: ", anyException);
				return null;
			}
		}
		return null;
	}

	// Returns the progress monitor - null if failed or if unimplemented
	private IProgressMonitor getUpdateDatabaseProgressMonitor() {
		log.debug("getUpdateDatabaseProgressMonitor");
		if (updateListener != null) {
			try {
				return updateListener.getUpdateDatabaseProgressMonitor();
			}
			catch (Exception anyException) {
				log.error("Ignored exception from update listener getUpdateDatabaseProgressMonitor: ", anyException);
				return null;
			}
		}
		return null;
	}

	/**
	 * Like each on... wrapper below, it forwards to the listener only when there is one and
	 * catches anything the listener throws, so a listener can't stop an update step.
	 */
	private void onUpdateDatabaseFailure(Exception cause) {
		log.debug("onUpdateFailure", cause);
		if (updateListener != null) {
			try {
				updateListener.onUpdateDatabaseFailure(cause);
			}
			catch (Exception anyException) {
				log.error("Ignored exception from update listener onUpdateDatabaseFailure: ", anyException);
			}
		}
	}

	/**
	 * The backup wrappers call the listener's onCopy... methods.
	 */
	private void onBackupDatabaseFailure(Exception cause) {
		log.debug("onBackupDatabaseFailure", cause);
		if (updateListener != null) {
			try {
				updateListener.onCopyDatabaseFailure(cause);
			}
			catch (Exception anyException) {
				log.error("Ignored exception from update listener onBackupDatabaseFailure: ", anyException);
			}
		}
	}

	private void onUpdateDatabaseStart() {
		log.debug("onUpdateDatabaseStart");
		if (updateListener != null) {
			try {
				updateListener.onUpdateDatabaseStart();
			}
			catch (Exception anyException) {
				log.error("Ignored exception from update listener onUpdateDatabaseStart: ", anyException, anyException);
			}
		}
	}

	private void onBackupDatabaseStart() {
		log.debug("onBackupDatabaseStart");
		if (updateListener != null) {
			try {
				updateListener.onCopyDatabaseStart();
			}
			catch (Exception anyException) {
				log.error("Ignored exception from update listener onBackupDatabaseStart: ", anyException, anyException);
			}
		}
	}

	private void onRollbackFeatureVersionsFailure(Exception cause) {
		log.debug("onRollbackFeatureVersionsFailure", cause);
		if (updateListener != null) {
			try {
				updateListener.onRollbackFeatureVersionsFailure(cause);
			}
			catch (Exception anyException) {
				log.error("Ignored exception from update listener onRollbackFeatureVersionsFailure: ", anyException);
			}
		}
	}

	private void onBackupDatabaseSuccess() {
		log.debug("onBackupDatabaseSuccess");
		if (updateListener != null) {
			try {
				updateListener.onCopyDatabaseSuccess();
			}
			catch (Exception anyException) {
				log.error("Ignored exception from update listener onBackupDatabaseSuccess: ", anyException);
			}
		}
	}

	private void onUpdateDatabaseSuccess() {
		log.debug("onUpdateDatabaseSuccess");
		if (updateListener != null) {
			try {
				updateListener.onUpdateDatabaseSuccess();
			}
			catch (Exception anyException) {
				log.error("Ignored exception from update listener onUpdateDatabaseSuccess: ", anyException);
			}
		}
	}

	private void onExit() {
		log.debug("onExit");
		if (updateListener != null) {
			try {
				updateListener.onExit();
			}
			catch (Exception anyException) {
				log.error("Ignored exception from update listener onExit: ", anyException, anyException);
			}
		}
	}

	/**
	 * The current settings are wrapped in a SettingsManagerNoPrefs whose URL is set to the copy.
	 * The configuration, helper, version and update objects built from it therefore connect to the
	 * copied database, not the one named in stored settings.
	 */
	private DbUpdate createDbUpdate() {
		PGCore.getInstance();
		ISettingsManager updatedSettingsManager =
				new SettingsManagerNoPrefs(getSettingsManager());

		updatedSettingsManager.setJdbcConnectionUrl(updatedDbConnectionUrl);
		DbConfigurationFactory dbConfigFactory = new DbConfigurationFactory(updatedSettingsManager);
		IDbConfiguration dbConfig = dbConfigFactory.createDbConfiguration();
		DbDirectHelper dbDirectHelper = new DbDirectHelper(dbConfig);
		DbVersion dbVersion = new DbVersion(dbDirectHelper);
		DbUpdate dbUpdate = new DbUpdate(dbDirectHelper, dbVersion);

		return dbUpdate;
	}

	/**
	 * The monitor may be null and has no known total. updateDb runs only when
	 * isSchemaUpdateRequired says so; any failure, including from those checks, is rethrown as a
	 * PGException, and done is still called.
	 */
	private void updateDatabase(IProgressMonitor monitor) {
		log.debug("updateDatabase");

		try {
			if (monitor != null) {
				monitor.beginTask("Updating database.", IProgressMonitor.UNKNOWN);
			}

			DbUpdate dbUpdate = createDbUpdate();
			if (dbUpdate.isSchemaUpdateRequired()) {
				dbUpdate.updateDb();
			}
			else {
				log.debug(" No schema update required.");
			}
		}
		catch (Exception anyException) {
			throw new PGException("Failed to update database schema. Cause: " + anyException, anyException);
		}
		finally {
			if (monitor != null) {
				monitor.done();
			}
		}
	}

	/**
	 * The current URL is read through a fresh preference-backed SettingsManager and parsed into
	 * the Derby directory. A new sibling directory is created and the tree is copied into it, at
	 * most eight levels deep. The copy's URL is built only after the file copy has passed its
	 * count check.
	 */
	private void copyDatabase(IProgressMonitor monitor) {
		log.debug("backupDatabaseStart");

		if (monitor != null) {
			monitor.beginTask("Backing up database.", IProgressMonitor.UNKNOWN);
		}

		ISettingsManager settingsManager =
				new SettingsManager(PGBootstrap.getInstance().createPreferencesHelper());
		DerbyConnectionUrlParser dbUrlParser = new DerbyConnectionUrlParser();
		File existingDatabaseDir = dbUrlParser.getDerbyPath(settingsManager.getJdbcConnectionUrl());
		updatedDbDir = createUpdatedDatabaseDir(existingDatabaseDir);

		try {
			RecursiveFileCopy copier = new RecursiveFileCopy();
			copier.setMaxRecursionDepth(8);
			int filesCopied = copier.copy(existingDatabaseDir, updatedDbDir);

			// A copy counted as zero or one file is treated as a failure, for example an empty or
			// almost empty source directory.
			if (filesCopied <= 1) {
				throw new PGException("Quantity of files copied was too few.");
			}
		}
		catch (Exception anyException) {
			throw new PGException(
					"Failed to copy database from: " + existingDatabaseDir + "  to  " + updatedDbDir + "  Cause: "
							+ anyException, anyException);
		}

		updatedDbConnectionUrl = createDatabaseCopyConnectionUrl();
	}

	/**
	 * updatedDbDir has to exist as a directory. The old URL has its path swapped for that
	 * directory, and an empty result throws instead of being returned.
	 */
	private String createDatabaseCopyConnectionUrl() {
		String newConnectionUrl;
		if (updatedDbDir != null && updatedDbDir.isDirectory()) {
			ISettingsManager settingsManager = getSettingsManager();

			DerbyConnectionUrlParser dbUrlParser = new DerbyConnectionUrlParser();
			String oldConnectionUrl = settingsManager.getJdbcConnectionUrl();

			newConnectionUrl = dbUrlParser.replacePathInConnectionUrl(oldConnectionUrl, updatedDbDir);
			if (PGStringUtility.isEmptyString(newConnectionUrl)) {
				throw new PGException("Failed to replace database path in: " + oldConnectionUrl + " with " + updatedDbDir);
			}
		}
		else {
			throw new PGException("Updated database dir not set.");
		}

		return newConnectionUrl;
	}

	/**
	 * The new directory sits next to the existing one: for /data/pgdb the copy goes to /data/db_
	 * followed by a UUID string. A source with no parent, such as a filesystem root, is rejected.
	 */
	private File createUpdatedDatabaseDir(File existingDatabaseDir) {
		if (!existingDatabaseDir.isDirectory()) {
			throw new PGException("Existing db dir isn't a directory: " + existingDatabaseDir);
		}

		File parentDir = existingDatabaseDir.getParentFile();
		if (parentDir == null) {
			throw new PGException("No parent directory found for: " + existingDatabaseDir);
		}

		// A random UUID suffix gives each copy its own directory name
		String uuid = UUID.randomUUID().toString();
		String subdir = DbDirPrefix + uuid;
		File newDbDir = new File(parentDir, subdir);

		// The result of mkdirs is not checked; the isDirectory test below decides whether creation
		// worked, and it also passes if the directory already existed.
		newDbDir.mkdirs();
		if (!newDbDir.isDirectory()) {
			throw new PGException("Failed to create database directory for copy: " + newDbDir + "   with parent: "
					+ parentDir);
		}

		return newDbDir;
	}
}
