/*
 * Restores the configured database from its archive as a progress-reporting task. It derives the
 * archive and database locations from the settings just as archiving does, then unzips the archive
 * into the database directory.
 */
package org.melleno.client.service.storage.backup;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.ProgressMonitoredStatusTaskBase;
import org.melleno.client.preferences.ISettingsManager;

public class DerbyDatabaseExtractionTask extends ProgressMonitoredStatusTaskBase {
		
	private ISettingsManager settingsManager;
	
	public DerbyDatabaseExtractionTask(ISettingsManager settings) {
		super();
		this.settingsManager = settings;
	}

	/** {@inheritDoc} */
	@Override
	protected void runImpl(IProgressMonitor progressMonitor) {
		progressMonitor.beginTask("Extracting database archive.", 2);
		
		int worked = 2;
		
		// A new factory on every run reads the connection URL from the settings again each time.
		DatabaseArchiveMetadataFactory metadataFactory = new DatabaseArchiveMetadataFactory(settingsManager);
		
		IDatabaseArchiveMetadata dbArchiveMetadata = metadataFactory.createDatabaseArchiveMetadata(progressMonitor);
		progressMonitor.worked(worked++);
		
		DerbyDatabaseArchiver archiver = new DerbyDatabaseArchiver();
		archiver.extractDatabaseArchive(dbArchiveMetadata, progressMonitor);
		
		progressMonitor.worked(worked++);
		
		progressMonitor.done();
	}

}
