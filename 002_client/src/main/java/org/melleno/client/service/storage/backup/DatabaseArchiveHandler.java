/*
 * Runs database archiving and restoring one at a time per instance. Each public call checks its
 * monitor, builds a fresh task from the shared settings and runs it behind one guard flag, so a
 * second concurrent request fails instead of starting.
 */
package org.melleno.client.service.storage.backup;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.IProgressMonitoredStatusTask;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.preferences.ISettingsManager;

public class DatabaseArchiveHandler implements IDatabaseArchiveHandler{

	
	/**
	 * Set while a task runs; compareAndSet lets exactly one caller in, and any other caller gets
	 * an exception at once rather than waiting.
	 */
	private AtomicBoolean dbBackupRestoreInProgress = new AtomicBoolean();
	
	private ISettingsManager settingsManager;
	
	public DatabaseArchiveHandler(ISettingsManager settingsManager) {
		this.settingsManager = settingsManager;
	}
	
	private void checkDatabaseNotStarted() {
		//no-op
	}
	
	/**
	 * The flag is cleared in finally, so a task that throws still frees the guard for the next
	 * call.
	 */
	private void runBackupRestoreTask(IProgressMonitoredStatusTask task, IProgressMonitor progressMonitor) {
		if(dbBackupRestoreInProgress.compareAndSet(false, true)) {
			try {
				task.run(progressMonitor);
			} finally {
				dbBackupRestoreInProgress.set(false);
			}
		} else {
			throw new PGException("Restore/archive already in progress.");
		}
	}
	
	@Override
	public void createDatabaseArchive(IProgressMonitor progressMonitor) {
		PGAssert.assertNotNullParameter("progressMonitor", progressMonitor);
		checkDatabaseNotStarted();
		
		DerbyDatabaseArchiveTask task = new DerbyDatabaseArchiveTask(settingsManager);
		runBackupRestoreTask(task, progressMonitor);
	}

	@Override
	public void extractDatabaseArchive(IProgressMonitor progressMonitor) {
		PGAssert.assertNotNullParameter("progressMonitor", progressMonitor);
		checkDatabaseNotStarted();
		
		DerbyDatabaseExtractionTask task = new DerbyDatabaseExtractionTask(settingsManager);
		runBackupRestoreTask(task, progressMonitor);
	}
	

}
