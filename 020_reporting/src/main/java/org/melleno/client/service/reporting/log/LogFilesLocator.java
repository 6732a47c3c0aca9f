package org.melleno.client.service.reporting.log;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.update.configurator.ConfiguratorUtils;
import org.eclipse.update.configurator.IPlatformConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locates log files to be sent as part of the issue report.
 */
public class LogFilesLocator {

	/**
	 * Private logger.
	 */
	private static Logger log = LoggerFactory.getLogger(LogFilesLocator.class);

	/**
	 * Current directory, where the application and crash log files are looked up.
	 */
	private static File currentDir;

	static {

		currentDir = getCurrentDir();
	}

	/**
	 * Hidden constructor.
	 */
	private LogFilesLocator() {
	}

	/**
	 * Returns an instance of LogFiles containing location and File objects for every
	 * available log file.
	 *
	 * @return The LogFiles containing every available log file.
	 */
	public static LogFiles locateLogFiles() {

		if (currentDir == null) {

			log.error("Current directory not available for log file collection.");

			return null;
		}

		LogFiles rv = new LogFiles();

		File[] applicationLogFiles = locateApplicationLogFiles();

		rv.setApplicationLogFiles(applicationLogFiles);

		File derbyLogFile = locateDerbyLogFile();

		rv.setDerbyLogFile(derbyLogFile);

		File eclipseWorkspaceLogFile = locateEclipseWorkspaceLogFile();

		rv.setEclipseWorkspaceLogFile(eclipseWorkspaceLogFile);

		File eclipseUpdateInstallLogFile = locateEclipseUpdateInstallLogFile();

		rv.setEclipseUpdateInstallLogFile(eclipseUpdateInstallLogFile);

		File[] jvmCrashLogFiles = locateJvmCrashLogFiles();

		rv.setJvmCrashLogFiles(jvmCrashLogFiles);

		return rv;
	}

	private static File[] locateApplicationLogFiles() {

		FileFilter filter = new FileFilter() {

			@Override
			public boolean accept(File file) {

				String fileName = file.getName();

				boolean rv = fileName.startsWith("melleno") &&
				             fileName.endsWith(".log");

				return rv;
			}
		};

		File[] rv = currentDir.listFiles(filter);

		if (rv == null) {

			log.error("Couldn't list application log files.");

			rv = new File[0];
		}

		return rv;
	}

	private static File locateDerbyLogFile() {

		// The Derby log file is looked up in the current directory.
		File logFile = new File(currentDir, "derby.log");

		if (logFile.exists()) {

			return logFile;
		}

		return null;
	}

	/**
	 * Returns the log file corresponding to the current Eclipse Workspace.
	 *
	 * @return The log file corresponding to the current Eclipse Workspace.
	 */
	private static File locateEclipseWorkspaceLogFile() {

		File rv = null;

		try {

			IPath logFileLocation = Platform.getLogFileLocation();

			File logFile = logFileLocation.toFile();

			if (logFile.exists() && logFile.isFile()) {

				rv = logFile;
			}
		}
		catch (Exception e) {

			log.error("Couldn't obtain the Eclipse Platform log file. Cause: "
			                + e, e);
		}

		return rv;
	}

	/**
	 * Returns the Eclipse Update / Install log file.
	 *
	 * @return The Eclipse Update / Install log file.
	 */
	private static File locateEclipseUpdateInstallLogFile() {

		File rv = null;

		try {

			IPlatformConfiguration platformConfig = ConfiguratorUtils.getCurrentPlatformConfiguration();

			URL platformConfigLocation = platformConfig.getConfigurationLocation();

			if (platformConfigLocation == null) {

				// Can't access the requested resource. At this point no error is logged.
				return null;
			}

			if (! "file".equalsIgnoreCase(platformConfigLocation.getProtocol())) {

				// Can't access the requested resource. At this point no error is logged.
				return null;
			}

			File platformConfigLocationPath = new File(platformConfigLocation.getFile());

			File installLogFile = new File(platformConfigLocationPath.getParentFile(),
			                	"install.log");

			if (installLogFile.exists() && installLogFile.isFile()) {

				rv = installLogFile;
			}
		}
		catch (Exception e) {

			log.error("Couldn't obtain the Eclipse install log file. Cause: "
			                	+ e, e);
		}

		return rv;
	}

	private static File[] locateJvmCrashLogFiles() {

		// The JVM crash log files are looked up in the current directory.
		FileFilter filter = new FileFilter() {

			@Override
			public boolean accept(File file) {

				String fileName = file.getName();

				boolean rv = fileName.startsWith("hs_err_pid") &&
				             fileName.endsWith(".log");

				return rv;
			}
		};

		File[] rv = currentDir.listFiles(filter);

		if (rv == null) {

			log.error("Couldn't list JVM crash log files.");

			rv = new File[0];
		}

		return rv;
	}

	private static File getCurrentDir() {

		String currentDirPath = System.getProperty("user.dir");

		File currentDir = new File(currentDirPath);

		if (! currentDir.exists()
		                || ! currentDir.isDirectory()
		                || ! currentDir.canRead()) {

			return null;
		}

		return currentDir;
	}
}
