package org.melleno.client.service.storage.backup;

import java.io.File;

public interface IDatabaseArchiveMetadata {
	
	/**
	 * Return the database archive file.
	 */
	File getArchiveFile();
	
	/**
	 * Return the file where the message digest for the archive is
	 * stored.
	 */
	File getDigestFile();
	
	/**
	 * Return the root directory of the database, which is archived
	 * and into which an archive is extracted.
	 */
	File getDatabaseRootPath();
	

}
