package org.melleno.client.jobs.imports;

public interface IImportStorageLocation {

	ImportStorageLocation.DestLocationOption getDestLocationOption();
	String getDestFolderPath();
	
	/**
	 * Sub-directory appended to the path
	 */
	String getSubdirPath();
}
