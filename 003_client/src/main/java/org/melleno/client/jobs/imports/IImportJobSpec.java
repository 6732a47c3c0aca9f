package org.melleno.client.jobs.imports;

import org.melleno.client.model.image.handle.IImageHandle;

public interface IImportJobSpec {

	IImageHandle[] getItemsToImport();
	Long getDestinationShootId();
	
	/**
	 * The path of the item being imported (will be either a single file or a folder)
	 */
	String getSourceItemPath();
	
	/**
	 * When true, shoots created for each import in the Photo Goodness database will match
	 * the folder path from which the images were imported (i.e. 2009-01-01\shoots\ski-trip). When false,
	 * imported images will be added to the destination shoot specified by {@link #getDestinationShootId()}.
	 * 
	 * @return True if mirroring the source folder structure. Otherwise, false.
	 */
	boolean isMirroringDestShootsFromSourcePaths();
	
	IImportStorageLocation getStorageLocation();

	/**
	 * When false, only the items lying directly in the source folder are imported, not those of its nested folders.
	 */
	boolean isRecurseSubfolders();
	public String[] getKeywords();
}
