/*
 * Archives the configured database once as a progress-reporting task. It derives fresh archive
 * locations from the settings, passes them to the archiver and keeps the metadata so callers can
 * find the files afterwards.
 */
package org.melleno.client.service.storage.backup;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.ProgressMonitoredStatusTaskBase;
import org.melleno.client.preferences.ISettingsManager;

public class DerbyDatabaseArchiveTask extends ProgressMonitoredStatusTaskBase {

	private ISettingsManager settingsManager;
	
	private IDatabaseArchiveMetadata lastDatabaseArchiveMetadata;
			
	
	public DerbyDatabaseArchiveTask(ISettingsManager settingsManager) {
		this.settingsManager = settingsManager;
		
	}
	
	/** {@inheritDoc} */
	@Override
	protected void runImpl(IProgressMonitor progressMonitor) {
		// Cleared first, so if deriving the locations fails the getter returns null rather than
		// the previous run's metadata.
		lastDatabaseArchiveMetadata = null;
		progressMonitor.beginTask("Creating database archive.", 1);
		
		DatabaseArchiveMetadataFactory metadataFactory = new DatabaseArchiveMetadataFactory(settingsManager);
		
		IDatabaseArchiveMetadata dbArchiveMetadata = metadataFactory.createDatabaseArchiveMetadata(progressMonitor);
		lastDatabaseArchiveMetadata = dbArchiveMetadata;
		
		DerbyDatabaseArchiver archiver = new DerbyDatabaseArchiver();
		archiver.createDatabaseArchive(dbArchiveMetadata, progressMonitor);
		
		progressMonitor.worked(1);
		progressMonitor.done();
		
	}
	
	public IDatabaseArchiveMetadata getLastDatabaseArchiveMetadata() {
		return lastDatabaseArchiveMetadata;
	}

}
