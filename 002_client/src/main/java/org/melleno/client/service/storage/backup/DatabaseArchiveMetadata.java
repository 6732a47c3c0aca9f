package org.melleno.client.service.storage.backup;

import java.io.File;

public class DatabaseArchiveMetadata implements IDatabaseArchiveMetadata {

	private File archiveFile;
	private File digestFile;
	
	/**
	 * The root directory that contains the database.
	 */
	private File databaseRootPath;
	
	/**
	 * Constructor for DatabaseArchiveMetadata.
	 * @param archiveFile
	 * @param digestFile
	 */
	public DatabaseArchiveMetadata(File archiveFile, File digestFile) {
		this.archiveFile = archiveFile;
		this.digestFile = digestFile;
	}
	
	/**
	 * Constructor for DatabaseArchiveMetadata.
	 * @param databaseArchiveFile
	 * @param digestFile
	 * @param databaseRootPath
	 */
	public DatabaseArchiveMetadata(File databaseArchiveFile, File digestFile, File databaseRootPath) {
		this.archiveFile = databaseArchiveFile;
		this.digestFile = digestFile;
		this.databaseRootPath = databaseRootPath;
	}
	
	@Override
	public File getArchiveFile() {
		return archiveFile;
	}

	@Override
	public File getDigestFile() {
		return digestFile;
	}
	
	@Override
	public File getDatabaseRootPath() {
		return databaseRootPath;
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		if(archiveFile == null) {
			return super.toString();
		}
		
		return archiveFile.getAbsolutePath() + "  " + super.toString();
	}
}
