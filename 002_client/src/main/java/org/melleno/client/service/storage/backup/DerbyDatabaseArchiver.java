/*
 * Writes a zip backup of a database directory, checks it against a digest file, and unpacks it
 * again. Creating an archive follows a fixed order: check the source is readable, prepare the
 * output directory, move any existing archive to .old, zip, reject results under 1024 bytes, write
 * the digest, then read it back and compare. Extraction only checks that the archive is readable,
 * prepares the database directory and unzips into it. No digest check takes place there.
 */
package org.melleno.client.service.storage.backup;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.archive.ZipFileCreator;
import org.melleno.client.archive.ZipFileExtractor;
import org.melleno.client.common.DigestCreator;
import org.melleno.client.common.PGException;
import org.melleno.client.common.StreamWritingUtility;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DerbyDatabaseArchiver {
	
	
	private Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Constructor for DerbyDatabaseArchiver.
	 * 
	 */
	public DerbyDatabaseArchiver(){
	}
	
	/**
	 * Missing directories are created with mkdirs, then checked again. A failed creation, a plain
	 * file at that path, or a directory that cannot be written to all end in the same exception.
	 */
	private void createAndCheckOutputPaths(File outputDir) {
		if(!outputDir.exists()) {
			outputDir.mkdirs();
		}
		if(outputDir.canWrite() && outputDir.isDirectory()) {
			return;
		}
		throw new PGException("Cannot write to directory: " + outputDir);
	}
	
	/**
	 * Keeps at most one previous archive. An older .old copy is deleted, the current archive is
	 * renamed to .old, and the final exists check confirms the name is free before the zip is
	 * written.
	 */
	private void attemptDeleteOldArchive(File archiveFile) {
		if(!archiveFile.exists()) {
			return;
		}
		
		String oldArchiveName = archiveFile.getAbsolutePath() + ".old";
		File oldArchive = new File(oldArchiveName);
		if(oldArchive.exists()) {
			if(!oldArchive.delete()) {
				throw new PGException("Failed to delete: " + oldArchive);
			}
		}
		
		if(!archiveFile.renameTo(oldArchive)) {
			throw new PGException("Failed to move " + archiveFile + "  to  " + oldArchive);
		}
		
		if(archiveFile.exists()) {
			throw new PGException("The previous database archive still exists and could not be removed: " + 
				archiveFile);
		}
	}
	
	private void createZip(File dbInputPath, File archiveFile, IProgressMonitor progressMonitor) {
		
		log.debug("Zipping " + dbInputPath + "  to  " + archiveFile);
		
		try
		 {
			
			ZipFileCreator zipCreator = new ZipFileCreator();
			// Maximum compression and recursion into subdirectories, with entry names stored
			// relative to the database directory. 100 is only an estimate of the entry count
			// passed to the creator.
			zipCreator.setCompressionLevel(9);
			zipCreator.setRecurseIntoDirectories(true);
			zipCreator.setUseAbsolutePaths(false);
			zipCreator.setEstimatedTotalZipEntries(100);
			
			zipCreator.createZipFile(dbInputPath, archiveFile, progressMonitor);
			
		 } catch (Exception anyException) {
			 throw new PGException("Failed to create archive: " + archiveFile + "  from  " +
						 dbInputPath, anyException);
		}
		
	}
	
	/**
	 * Return the smallest length a database archive can be.
	 * 1 kilobyte.
	 * @return the minimum archive length in bytes
	 */
	private long getMinimumArchiveByteLength() {
		return 1024L;
	}
	
	/**
	 * Hashes the finished archive and writes the raw digest bytes, not hex text, to the digest
	 * file named in the metadata.
	 */
	private void createDigestFile(IDatabaseArchiveMetadata dbArchiveMetadata) {
		File databaseArchiveFile = dbArchiveMetadata.getArchiveFile();
		
		DigestCreator digestCreator = new DigestCreator();
		byte[] digest = digestCreator.createDigest(databaseArchiveFile);
		
		StreamWritingUtility writeUtil = new StreamWritingUtility();
		ByteArrayInputStream inStream = new ByteArrayInputStream(digest);
		File digestFile = dbArchiveMetadata.getDigestFile();
		try {
			writeUtil.write(inStream, digestFile);
		} catch (Exception anyException) {
			throw new PGException("Failed to create digest file: " + digestFile + "  for: " +
					databaseArchiveFile, anyException);
		}
	}
	
	public void createDatabaseArchive(IDatabaseArchiveMetadata dbArchiveMetadata,
			IProgressMonitor progressMonitor) {
		
		File dbRootPath = dbArchiveMetadata.getDatabaseRootPath();
		File archiveFile = dbArchiveMetadata.getArchiveFile();
		
		log.debug("Creating database archive: " + archiveFile);
		
		if(!dbRootPath.canRead()) {
			throw new PGException("Cannot read from database path: " + dbRootPath);
		}
		
		createAndCheckOutputPaths(archiveFile.getParentFile());
		attemptDeleteOldArchive(archiveFile);
		createZip(dbRootPath, archiveFile, progressMonitor);
		
		// A zip under 1 KB is rejected as a failed backup. The previous archive, already renamed
		// to .old, stays where it is.
		if(archiveFile.length() < getMinimumArchiveByteLength()) {
			throw new PGException("Database archive: " + archiveFile +
					" did not meet the minimum size requirement: " +
					getMinimumArchiveByteLength());
		}
		
		// Reading the digest back right away means a digest that cannot be read or does not match
		// is reported while the archive is being made.
		createDigestFile(dbArchiveMetadata);
		checkDigestForArchive(dbArchiveMetadata);
		
	}
	
	/**
	 * Read the digest from the input stream with a single read of up to
	 * twice the digest length.
	 * @param inStream
	 * @return the bytes read
	 * @throws IOException
	 */
	private byte[] readDigest(InputStream inStream) throws IOException {
		DigestCreator digestCreator = new DigestCreator();
		int expectedSize = digestCreator.getDigestLength();
		
		// The buffer is twice the expected length, so a longer digest file is not cut to size and
		// fails the later comparison. For example, a 32-byte digest gives a 64-byte buffer.
		byte[] buffer = new byte[expectedSize * 2];
		int bytesRead = inStream.read(buffer);
		// read returns -1 at end of stream, so an empty digest file is rejected here.
		if(bytesRead <= 0) {
			throw new PGException("Failed to read any bytes.");
		}
		
		byte[] digest = new byte[bytesRead];
		System.arraycopy(buffer, 0, digest, 0, bytesRead);
		return digest;
	}
	
	/**
	 * A failure while closing is only logged, so it cannot replace the digest that was read or the
	 * exception already thrown.
	 */
	private byte[] readDigest(File digestFile) {
		byte[] digest = (byte[]) null;
		BufferedInputStream digestStream = null;
		try {
			digestStream = new BufferedInputStream(new FileInputStream(digestFile));
			digest = readDigest(digestStream);
		} catch (Exception anyException) {
			throw new PGException("Failed to read: " + digestFile + " Cause: " + anyException, anyException);
		} finally {
			try {
				if(digestStream != null){
					digestStream.close();
				}
			} catch (Exception anyException) {
				log.error("Failed to close input stream. Cause: " +
						anyException, anyException);
			}
		}
		return digest;
	}
	
	/**
	 * Recomputes the archive's digest and compares it with the stored bytes. A failure in either
	 * step is wrapped together with the file involved.
	 */
	public void checkDigestForArchive(IDatabaseArchiveMetadata dbArchiveMetadata) {
		File dbArchiveFile = dbArchiveMetadata.getArchiveFile();
		File digestFile = dbArchiveMetadata.getDigestFile();
		
		DigestCreator digestCreator = new DigestCreator();
		
		byte[] actualDigest = (byte[]) null;
		try {
			actualDigest = digestCreator.createDigest(dbArchiveMetadata.getArchiveFile());
		} catch (Exception anyException) {
			throw new PGException("Failed to create a digest for " + dbArchiveFile, anyException);
		}
		byte[] expectedDigest = (byte[]) null;
		try {
			expectedDigest = readDigest(dbArchiveMetadata.getDigestFile());
		} catch (Exception anyException) {
			throw new PGException("Failed to read digest from " + digestFile, anyException);
		}
		
		if(!digestCreator.isByteArrayEqual(expectedDigest, actualDigest)) {
			String actualDigestStr = null;
			if(actualDigest != null) {
				// The digests are raw bytes, so these strings are only for the message and may not
				// print cleanly.
				actualDigestStr = new String(actualDigest);
			}
			String expectedDigestStr = null;
			if(expectedDigest != null) {
				expectedDigestStr = new String(expectedDigest);
			}
			throw new PGException("Digest for " + dbArchiveFile + " does not match the digest in " +
						digestFile  + "   " + actualDigestStr + "  !=  " + expectedDigestStr);
		}
	}
	
	private void extractZip(File archiveFile, File destBasePath, IProgressMonitor progressMonitor) {
		ZipFileExtractor extractor = new ZipFileExtractor();
		extractor.extractZipFile(archiveFile, destBasePath, progressMonitor);
	}
	
	public void extractDatabaseArchive(IDatabaseArchiveMetadata dbArchiveMetadata,
			IProgressMonitor progressMonitor) {
		
		try {
			File dbRootPath = dbArchiveMetadata.getDatabaseRootPath();
			File archiveFile = dbArchiveMetadata.getArchiveFile();
			
			
			if(!archiveFile.canRead()) {
				throw new PGException("Cannot read archive: " + archiveFile);
			}
			
			// Unzips into the database directory and creates it if it is missing. This method does
			// not clear existing files first.
			createAndCheckOutputPaths(dbRootPath);
			extractZip(archiveFile, dbRootPath, progressMonitor);
			
		} catch (Exception anyException) {
			// Every failure, including the unreadable-archive exception above, is wrapped again
			// with the archive path and its cause.
			throw new PGException("Failed to extract database archive: " + dbArchiveMetadata.getArchiveFile() +
					" Cause: " + anyException, anyException);
		}
		
	}
	
}
