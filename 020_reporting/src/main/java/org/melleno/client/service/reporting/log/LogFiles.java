package org.melleno.client.service.reporting.log;

import java.io.File;

import org.melleno.client.common.PGAssert;

/**
 * Contains log files location for uploading through the reporting service.
 */
public class LogFiles {

	/**
	 * Application log files.
	 */
	private File[] applicationLogFiles = new File[0];

	/**
	 * Derby log file.
	 */
	private File derbyLogFile;

	/**
	 * Eclipse Workspace log file.
	 */
	private File eclipseWorkspaceLogFile;

	/**
	 * Eclipse Update / Install log file.
	 */
	private File eclipseUpdateInstallLogFile;

	/**
	 * JVM crash log files.
	 */
	private File[] jvmCrashLogFiles = new File[0];

	/**
	 * Sets the array of application log files.
	 *
	 * @param files The array of application log files.
	 */
	public void setApplicationLogFiles(File[] files) {

		PGAssert.assertNotNullParameter("applicationLogFiles", files);

		applicationLogFiles = files;
	}

	/**
	 * @return Returns the array of application log files.
	 */
	public File[] getApplicationLogFiles() {

		return applicationLogFiles;
	}

	/**
	 * @return Returns the Derby log file.
	 */
	public File getDerbyLogFile() {

		return derbyLogFile;
	}

	/**
	 * Sets the Derby log file.
	 *
	 * @param derbyLogFile The Derby log file.
	 */
	public void setDerbyLogFile(File derbyLogFile) {

		this.derbyLogFile = derbyLogFile;
	}

	/**
	 * @return Returns the Eclipse Workspace log file.
	 */
	public File getEclipseWorkspaceLogFile() {

		return eclipseWorkspaceLogFile;
	}

	/**
	 * Sets the Eclipse Workspace log file.
	 *
	 * @param eclipseWorkspaceLogFile The Eclipse Workspace log file.
	 */
	public void setEclipseWorkspaceLogFile(File eclipseWorkspaceLogFile) {

		this.eclipseWorkspaceLogFile = eclipseWorkspaceLogFile;
	}

	/**
	 * @return Returns the Eclipse Update / Install log file.
	 */
	public File getEclipseUpdateInstallLogFile() {

		return eclipseUpdateInstallLogFile;
	}

	/**
	 * Sets the Eclipse Update / Install log file.
	 *
	 * @param eclipseUpdateInstallLogFile The Eclipse Update / Install log file.
	 */
	public void setEclipseUpdateInstallLogFile(File eclipseUpdateInstallLogFile) {

		this.eclipseUpdateInstallLogFile = eclipseUpdateInstallLogFile;
	}

	/**
	 * @return Returns array of JVM crash log files.
	 */
	public File[] getJvmCrashLogFiles() {

		return jvmCrashLogFiles;
	}

	/**
	 * Sets the array of JVM crash log files.
	 *
	 * @param jvmCashLogFiles The array of JVM crash log files.
	 */
	public void setJvmCrashLogFiles(File[] jvmCashLogFiles) {

		PGAssert.assertNotNullParameter("jvmCrashLogFiles", jvmCashLogFiles);

		jvmCrashLogFiles = jvmCashLogFiles;
	}
}
