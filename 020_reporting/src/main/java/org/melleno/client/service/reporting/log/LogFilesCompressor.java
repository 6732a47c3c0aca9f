package org.melleno.client.service.reporting.log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compresses log files.
 */
public class LogFilesCompressor {

	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Buffer size for reading and writing files.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Compresses every log file contained in the given <code>LogFiles</code> and
	 * places all entries in a single file archive used for report submission using
	 * a service end point.
	 *
	 * @param logFiles The log files to be compressed.
	 * @return The file archive containing all log files.
	 */
	public File compress(LogFiles logFiles) {

		File archiveFile = null;

		log.debug("Compressing log files.");

		try {

			archiveFile = File.createTempFile("pgissuereport", ".tmp");

			FileOutputStream archiveFos = new FileOutputStream(archiveFile);

			ZipOutputStream archiveZos = new ZipOutputStream(
					new BufferedOutputStream(archiveFos));

			File[] applicationLogFiles = logFiles.getApplicationLogFiles();

			for (int i = 0; i < applicationLogFiles.length; i++) {

				File logFile = applicationLogFiles[i];

				if (logFile != null) {

					compressLogFile(logFile, archiveZos);
				}
			}

			File derbyLogFile = logFiles.getDerbyLogFile();

			if (derbyLogFile != null) {

				compressLogFile(derbyLogFile, archiveZos);
			}

			File eclipseWorkspaceLogFile = logFiles.getEclipseWorkspaceLogFile();

			if (eclipseWorkspaceLogFile != null) {

				compressLogFile(eclipseWorkspaceLogFile, archiveZos);
			}

			File eclipseUpdateInstallLogFile = logFiles.getEclipseUpdateInstallLogFile();

			if (eclipseUpdateInstallLogFile != null) {

				compressLogFile(eclipseUpdateInstallLogFile, archiveZos);
			}

			File[] jvmCrashLogFiles = logFiles.getJvmCrashLogFiles();

			for (int i = 0; i < jvmCrashLogFiles.length; i++) {

				File logFile = jvmCrashLogFiles[i];

				if (logFile != null) {

					compressLogFile(logFile, archiveZos);
				}
			}

			archiveZos.close();

			log.debug("Finished compressing log files. Resulting compressed file: [ {} ], size: [ {} ] bytes.",
			                archiveFile.getAbsolutePath(), archiveFile.length());
		}
		catch (IOException ioe) {

			log.error("Couldn't compress log files. Cause: {}", ioe.getMessage(), ioe);

			if (archiveFile != null) {

				boolean deleted = archiveFile.delete();

				if (!deleted) {

					archiveFile.deleteOnExit();
				}
			}

			return null;
		}

		return archiveFile;
	}

	private void compressLogFile(File logFile, ZipOutputStream archiveZos) {

		try {

			// Byte array used for reading the log file and writing to the zip file.
			byte[] buffer = new byte[BUFFER_SIZE];

			FileInputStream logFis = new FileInputStream(logFile);

			BufferedInputStream logBis = new BufferedInputStream(logFis, BUFFER_SIZE);

			ZipEntry zipEntry = new ZipEntry(logFile.getName());

			archiveZos.putNextEntry(zipEntry);

			int count;

			while ((count = logBis.read(buffer, 0, BUFFER_SIZE)) != -1) {

				archiveZos.write(buffer, 0, count);
			}

			logBis.close();
		}
		catch (IOException ioe) {

			log.error("Couldn't compress log file [ {} ]. Cause: {}", logFile.getAbsolutePath(), ioe);
		}
	}
}
