/*
 * Mutable settings object that the UI fills through setters and then hands on as an IImportJobSpec
 * for an import job. It covers the items to import, the source item, the storage location, the
 * destination shoot, keywords, and flags for copying, skipping duplicates, mirroring shoots from
 * source paths and recursing into subfolders. No field is validated, so any getter can return null
 * or a default false.
 */
package org.melleno.client.ui.importjob;

import org.melleno.client.jobs.imports.IImportJobSpec;
import org.melleno.client.jobs.imports.IImportStorageLocation;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.netstableitem.INestableItem;

public class ImportJobSettings implements IImportJobSpec {
	
	IImageHandle[] itemsToImport;
	
	boolean copyEnabled;
	
	boolean skipDuplicates;
	
	/**
	 * Has a setter and getter and is carried by the copy constructor, but the shown code never
	 * reads it to make any choice.
	 */
	boolean mirroringDestShootsFromSourcePaths;
	/**
	 * A boxed Long, so a null destination shoot id is a valid value and callers must check for it
	 * before unboxing.
	 */
	Long destinationShootId;
	
	IImportStorageLocation storageLocation;
	
	INestableItem sourceItem;
	
	String[] keywords;

	boolean recurseSubfolders;

	/**
	 * {@inheritDoc}
	 */
	public IImageHandle[] getItemsToImport() {
		
		return itemsToImport;
	}
	
	public boolean getCopyEnabled() {
		
		return copyEnabled;
	}

	public void setCopyEnabled(boolean copyEnabled) {
		
		this.copyEnabled = copyEnabled;
	}
	

	
	public void setItemsToImport(IImageHandle[] itemsToImport) {
		
		this.itemsToImport = itemsToImport;
	}
	
	public boolean getSkipDuplicates() {
		
		return skipDuplicates;
	}

	public void setSkipDuplicates(boolean skipDuplicates) {
		
		this.skipDuplicates = skipDuplicates;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Long getDestinationShootId() {
		
		return destinationShootId;
	}
	
	public void setDestinationShootId(Long destinationShootId) {
		
		this.destinationShootId = destinationShootId;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IImportStorageLocation getStorageLocation() {
		
		return storageLocation;
	}
	
	public void setStorageLocation(IImportStorageLocation storageLocation) {
		
		this.storageLocation = storageLocation;
	}
	
	public INestableItem getSourceItem() {
		
		return sourceItem;
	}

	public void setSourceItem(INestableItem sourceItem) {
		
		this.sourceItem = sourceItem;
	}
	
	public void setKeywords(String[] keywords) {
		
		this.keywords = keywords;
	}
	
	public String[] getKeywords() {
		
		return keywords;
	}

	public void setRecurseSubfolders(boolean recurseSubfolders) {
		
		this.recurseSubfolders = recurseSubfolders;
	}

	public boolean isRecurseSubfolders() {
		
		return recurseSubfolders;
	}
	
	/**
	 * Copy constructor that clones both arrays, so resizing or reassigning elements in the copy
	 * leaves the source untouched. Array clones are shallow, so the image handles are still
	 * shared, and the storage location and source item references are shared as well.
	 */
	private ImportJobSettings(ImportJobSettings src) {
		
		copyEnabled = src.getCopyEnabled();
		itemsToImport = (src.getItemsToImport() == null ? null : src.getItemsToImport().clone());
		destinationShootId = src.getDestinationShootId();
		storageLocation = src.getStorageLocation();
		sourceItem = src.getSourceItem();
		keywords = (src.getKeywords() == null ? null : src.getKeywords().clone());
		skipDuplicates = src.getSkipDuplicates();
		mirroringDestShootsFromSourcePaths = src.isMirroringDestShootsFromSourcePaths();
		recurseSubfolders = src.isRecurseSubfolders();
	}
	
	public ImportJobSettings() {
	}
	
	/**
	 * Returns null when no source item is set, instead of throwing.
	 */
	public String getSourceItemPath() {
		
		return (sourceItem == null ? null : sourceItem.getFullPath());
	}

	public void setMirroringDestShootsFromSourcePaths(boolean value) {
		
		mirroringDestShootsFromSourcePaths = value;
	}
	
	public boolean isMirroringDestShootsFromSourcePaths() {
		
		return mirroringDestShootsFromSourcePaths;
	}
}
