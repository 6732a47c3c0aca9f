package org.melleno.client.ui;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;

import java.util.Date;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.common.RestartRequiredException;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.preferences.BackupRestoreDatabasePrefsHelper;
import org.melleno.client.preferences.BackupRestoreDatabasePrefsHelper.BackupRestoreResult;
import org.melleno.client.preferences.BackupRestoreDatabasePrefsHelper.BackupRestoreStartOption;
import org.melleno.client.preferences.UpdatePreferences;
import org.melleno.client.service.storage.backup.DatabaseArchiveHandler;
import org.melleno.client.ui.update.manualinstall.ManualInstallErrorUI;
import org.melleno.client.ui.update.postinstall.UpdatePostInstallUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MelleNoApplication
		implements
			IApplication
{

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public Object start(IApplicationContext context)
		throws Exception
	{
		final Display display = PlatformUI.createDisplay();
		Object result = null;
		try
		{
			result = runApplication(display);
			try
			{
				logger.info("Returning exit status: {}", result);
			}
			catch (Exception ignored)
			{
			}
		}
		catch (Exception e)
		{
			logStartFailure(e);
			throw e;
		}
		finally
		{
			try
			{
				shutdown(display);
			}
			catch (Throwable ignored)
			{
			}
		}
		return result;
	}

	/**
	 * This method stops the bootstrap, disposes the display and releases the
	 * single-instance lock.
	 * 
	 * @param display
	 *            Display to dispose.
	 */
	private void shutdown(Display display)
	{
		try
		{
			stopBootstrap();
			display.dispose();
			releaseLock();
		}
		catch (Exception e)
		{
			logStartFailure(e);
		}
	}

	/**
	 * This method logs a start-up failure to slf4j and to the eclipse platform
	 * log.
	 * 
	 * @param e
	 *            Exception generated during start-up.
	 */
	private void logStartFailure(Exception e)
	{
		try
		{
			if (PGBootstrap.getInstance() != null && PGBootstrap.getInstance().isStarted())
			{
				logger.error(
						new StringBuilder().append("Failed to start application. ").append(e).toString(), e);
			}
		}
		catch (Exception ignored)
		{
		}
		try
		{
			String message = new StringBuilder().append("Failed to start application (and failed to log to slf4j). ")
					.append(e).toString();
			IStatus status = createErrorStatus(message, e);
			logToPlatform(status);
		}
		catch (Exception ignored)
		{
		}
	}

	/**
	 * This method creates an error status.
	 * 
	 * @param message
	 *            Message describing the status
	 * @param cause
	 *            Cause of the error, if one exists.
	 * @return Status representing an error condition.
	 */
	private static IStatus createErrorStatus(String message, Throwable cause)
	{
		return new Status(IStatus.ERROR, MelleNoUIPlugin.PLUGIN_ID, 0, message, cause);
	}

	private static void logToPlatform(IStatus status)
	{
		try
		{
			ILog log = Platform.getLog(MelleNoUIPlugin.getInstance().getBundle());
			log.log(status);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.err.println(new StringBuilder().append("Failed to log to platform log. ").append(e).toString());
		}
	}

	private Object runApplication(final Display display)
	{
		startBootstrap();
		int exitStatus;
		if (tryAcquireLock())
		{
			final UpdatePreferences updatePreferences = new UpdatePreferences(PGBootstrap.getInstance()
					.createPreferencesHelper());
			if (PGBootstrap.getInstance().isFirstRunSinceInstall())
			{
				updatePreferences.clearPreferences();
			}
			if (isResetUpdatePreferences())
			{
				updatePreferences.clearPreferences();
			}
			if (updatePreferences.isManualUpdateRequired())
			{
				ManualInstallErrorUI updateError = new ManualInstallErrorUI(display);
				exitStatus = updateError.run();
			}
			else
			{
				UpdatePostInstallUI installUI = new UpdatePostInstallUI(display);
				if (installUI.isUpdating())
				{
					exitStatus = installUI.run();
				}
				else
				{
					MelleNoWorkbenchAdvisor advisor = new MelleNoWorkbenchAdvisor();
					backupOrRestoreDatabase();
					int corePreBundleStatus = startCore();
					if (corePreBundleStatus == PlatformUI.RETURN_OK)
					{
						addKeyFilter(display);
						addMouseWheelFilter(display);
						exitStatus = PlatformUI.createAndRunWorkbench(display, advisor);
						stopCore();
					}
					else
					{
						exitStatus = corePreBundleStatus;
					}
				}
			}
		}
		else
		{
			// Another copy of this program is already running.
			logger.info("Another runnig instance of the application detected. Shutting down this instance during start-up.");
			exitStatus = PlatformUI.RETURN_OK;
		}
		Object result = new StringBuilder().append("unknown return code: ").append(exitStatus).toString();
		if (exitStatus == PlatformUI.RETURN_RESTART)
		{
			try
			{
				logger.info("Returning PlatformUI.RETURN_RESTART: {}", Integer.valueOf(exitStatus));
			}
			catch (Exception ignored)
			{
			}
			result = IApplication.EXIT_RESTART;
		}
		else if (exitStatus == PlatformUI.RETURN_EMERGENCY_CLOSE)
		{
			try
			{
				logger.error("Emergency close. PlatformUI.RETURN_EMERGENCY_CLOSE: {}", Integer.valueOf(exitStatus));
			}
			catch (Exception ignored)
			{
			}
			result = new Integer(PlatformUI.RETURN_EMERGENCY_CLOSE);
		}
		else if (exitStatus == PlatformUI.RETURN_OK)
		{
			result = IApplication.EXIT_OK;
		}
		else if (exitStatus == PlatformUI.RETURN_UNSTARTABLE)
		{
			throw new PGException(
					new StringBuilder().append("The application failed to start with code: PlatformUI.RETURN_UNSTARTABLE: ")
							.append(exitStatus).append(". Check the application logs for the root cause.").toString());
		}
		return result;
	}

	/**
	 * This method tries to acquire the single-instance lock. This prevents
	 * another copy of the MelleNo application from starting up.
	 * 
	 * @return true if the lock was acquired, and false if another copy of the
	 *         MelleNo application was already running.
	 */
	private boolean tryAcquireLock()
	{
		boolean lockAcquired;
		try
		{
			JUnique.acquireLock(this.getLockName());
			lockAcquired = true;
		}
		catch (AlreadyLockedException ignored)
		{
			lockAcquired = false;
		}
		return lockAcquired;
	}

	/**
	 * This method releases the lock for this JVM to show it is no longer in
	 * use.
	 */
	private void releaseLock()
	{
		JUnique.releaseLock(this.getLockName());
	}

	/**
	 * This method returns the name of the lock this application acquires during
	 * start-up.
	 * 
	 * @return the lock name
	 */
	private String getLockName()
	{
		return this.getClass().getName();
	}
	 
	/**
	 * This method adds a filter for intercepting key events.
	 * 
	 * @param display
	 *            Display to add the filter to.
	 */
	private static void addKeyFilter(Display display)
	{
		display.addFilter(SWT.KeyDown, new GlobalKeyEventListener());
		
	}

	/**
	 * This method adds a filter for intercepting mouse wheel events.
	 * 
	 * @param display
	 *            Display to add the filter to.
	 */
	private static void addMouseWheelFilter(Display display)
	{
		display.addFilter(SWT.MouseWheel, new GlobalMouseWheelEventListener());
	}

	/**
	 * This method returns true if the application should reset all update
	 * prefernces and false otherwise.
	 * 
	 * @return true if update preferences should be reset and false otherwise.
	 */
	private static boolean isResetUpdatePreferences()
	{
		boolean resetUpdatePreferences = false;
		String resetUpdatePreferencesKey = System.getProperty("org.melleno.client.update.reset_update_preferences");
		if (PGStringUtility.isNonEmptyString(resetUpdatePreferencesKey))
		{
			resetUpdatePreferences = true;
		}
		return resetUpdatePreferences;
	}

	/**
	 * This method backs up or restores the library database while it is closed, as the start option and the
	 * force properties say, or backs it up when the time between backups has passed; it records the outcome.
	 */
	private void backupOrRestoreDatabase()
	{
		BackupRestoreDatabasePrefsHelper backupPrefs = new BackupRestoreDatabasePrefsHelper();
		if (backupPrefs.isFirstTimePGRun())
		{
			// No library yet: the time between backups counts from the first start.
			backupPrefs.setFirstTimePGRun(false);
			backupPrefs.setLastBackupDate(new Date());
			return;
		}
		BackupRestoreStartOption startOption = backupPrefs.getBackupRestoreStartOption();
		DatabaseArchiveHandler archiveHandler = new DatabaseArchiveHandler(PGBootstrap.getInstance().getSettingsManager());
		if (startOption == BackupRestoreStartOption.Restore || backupPrefs.isForceRestoreEnabled())
		{
			try
			{
				archiveHandler.extractDatabaseArchive(new NullProgressMonitor());
				backupPrefs.setBackupRestoreResult(BackupRestoreResult.RestoreSuccess);
			}
			catch (Exception e)
			{
				logger.error(new StringBuilder().append("Failed to restore the database. Cause: ").append(e).toString(), e);
				backupPrefs.setBackupRestoreResult(BackupRestoreResult.RestoreFailure);
			}
		}
		else if (startOption == BackupRestoreStartOption.Backup || backupPrefs.isForceBackupEnabled()
				|| backupPrefs.isTimeBetweenBackupsExpired(startOption))
		{
			try
			{
				archiveHandler.createDatabaseArchive(new NullProgressMonitor());
				backupPrefs.setBackupRestoreResult(BackupRestoreResult.BackupSuccess);
				backupPrefs.setLastBackupDate(new Date());
			}
			catch (Exception e)
			{
				logger.error(new StringBuilder().append("Failed to back up the database. Cause: ").append(e).toString(), e);
				backupPrefs.setBackupRestoreResult(BackupRestoreResult.BackupFailure);
			}
		}
		else
		{
			return;
		}
		backupPrefs.setBackupRestoreStartOption(BackupRestoreStartOption.None);
	}

	/**
	 * This method starts the MelleNo core.
	 * 
	 * @return exit code to be passed back (PlatformUI.RETURN_OK or
	 *         PlatformUI.RETURN_RESTART)
	 */
	private int startCore()
	{
		int result;
		try
		{
			PGCore.getInstance().startPreBundleStarted();
			PGCore.getInstance().startPostBundleStarted();
			result = PlatformUI.RETURN_OK;
		}
		catch (RestartRequiredException e)
		{
			logger.info("Restart requested during start-up.");
			result = PlatformUI.RETURN_RESTART;
		}
		return result;
	}

	private void stopCore()
	{
		try
		{
			PGCore.getInstance().stop();
		}
		catch (Exception e)
		{
			logger.error(new StringBuilder().append("Failed to stop PGCore. Cause: ").append(e).toString(), e);
		}
	}

	private static void startBootstrap()
	{
		try
		{
			PGBootstrap.getInstance().start();
		}
		catch (Exception e)
		{
			throw new PGException(new StringBuilder().append("Failed to start ")
					.append(PGBootstrap.class.getSimpleName()).append(". Cause: ").append(e).toString(), e);
		}
	}

	private void stopBootstrap()
	{
		try
		{
			PGBootstrap.getInstance().stop();
		}
		catch (Exception e)
		{
			logger.error(new StringBuilder().append("Failed to stop PGBootstrap. Cause: ").append(e).toString(), e);
		}
	}

	@Override
	public void stop()
	{
		// nothing to do
	}

}
