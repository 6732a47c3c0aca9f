/*
 * Works out where a database backup lives from a JDBC connection URL, given directly or read from
 * settings at construction. The URL must be accepted by the parser as a Derby URL. The parent of
 * its database directory receives database_backup.zip, and a .digest file next to the archive,
 * named from its canonical path, holds the checksum. The overload that takes a progress monitor
 * runs the same steps through the helper's task wrapper.
 */
package org.melleno.client.service.storage.backup;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.PGException;
import org.melleno.client.common.ProgressMonitorHelper;
import org.melleno.client.persistence.DerbyConnectionUrlParser;
import org.melleno.client.preferences.ISettingsManager;

public class DatabaseArchiveMetadataFactory {

	private DerbyConnectionUrlParser derbyUrlParser = new DerbyConnectionUrlParser();
	
	private ProgressMonitorHelper progressHelper = new ProgressMonitorHelper();
	
	private String jdbcConnectionUrl;
	
	/**
	 * Constructor for DatabaseArchiveMetadataFactory.
	 */
	public DatabaseArchiveMetadataFactory(String jdbcConnectionUrl) {
		this.jdbcConnectionUrl = jdbcConnectionUrl;
	}
	
	/**
	 * Constructor taking a settingsManager to get the jdbcConnectionUrl.
	 */
	public DatabaseArchiveMetadataFactory(ISettingsManager settingsManager) {
		// The URL is read once here, so a settings change made after construction does not affect
		// this factory.
		jdbcConnectionUrl = getConnectionUrl(settingsManager);
	}
	
	private String getConnectionUrl(ISettingsManager settingsManager) {
		return settingsManager.getJdbcConnectionUrl();
	}
	
	private String getConnectionUrl() {
		return jdbcConnectionUrl;
	}
	
	private String getAndCheckDerbyConnectionUrl() {
		String connectionUrl = getConnectionUrl();
		
		
		// Rejects the URL before any path is parsed, so no archive location is ever derived from a
		// URL that is not a Derby connection.
		if(!derbyUrlParser.isDerbyConnectionUrl(connectionUrl)) {
			throw new PGException("Database connection URL is not a Derby connection: " +
					connectionUrl + " Copy cannot continue.");
		}
		
		return connectionUrl;
	}
	
	/**
	 * Create metadata used for extracting and archiving the database.
	 * @return the archive metadata
	 */
	public IDatabaseArchiveMetadata createDatabaseArchiveMetadata() {
		String derbyJdbcConnectionUrl = getAndCheckDerbyConnectionUrl();
		File existingDatabaseRootPath = derbyUrlParser.getDerbyPath(derbyJdbcConnectionUrl);
		
		File dbArchiveFile = getDatabaseArchiveFile(existingDatabaseRootPath);
		
		String dbArchivePath = null;
		try {
			// The canonical path resolves relative segments and links, so the digest name comes
			// from a normalised absolute path; for a database at /data/db the archive is
			// /data/database_backup.zip and the digest is /data/database_backup.zip.digest.
			dbArchivePath = dbArchiveFile.getCanonicalPath();
		} catch (Exception anyException) {
			throw new PGException("Failed to get database archive path from: " + dbArchiveFile, anyException);
		}
		
		File digestFile = new File(dbArchivePath + ".digest");
		
		return new DatabaseArchiveMetadata(dbArchiveFile, digestFile, existingDatabaseRootPath);
	}

	private File getDatabaseArchiveFile(File existingDatabaseRootPath) {
		File parentDir = existingDatabaseRootPath.getParentFile();
		
		return new File(parentDir, "database_backup.zip");
	}
	
	public IDatabaseArchiveMetadata createDatabaseArchiveMetadata(IProgressMonitor progressMonitor) {
		IDatabaseArchiveMetadata dbArchiveMetadata
			= progressHelper.wrapTask(progressMonitor, new ProgressMonitorHelper.IProgressMonitoredTask<IDatabaseArchiveMetadata>() {

				@Override
				public IDatabaseArchiveMetadata run() {
					return createDatabaseArchiveMetadata();
				}
				
			});
		
		return dbArchiveMetadata;
	}
}
