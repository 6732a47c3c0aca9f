/*
 * Decides which files, or file-system nestable items, pass a filter built from a directory policy
 * and a list of wanted extensions. Callers set the options through setters, then call one of the
 * two filter methods. Both run each entry through accepts and return a new array of the passing
 * entries in their original order. The extension array is copied into two sets only when it is
 * set, and accepts reads only those sets.
 */
package org.melleno.client.model.nestableitem.filesystem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.melleno.client.common.FilenameUtility;
import org.melleno.client.model.netstableitem.INestableItem;
import org.melleno.client.model.netstableitem.INestableItemFilter;

public class FileSystemItemFilter implements INestableItemFilter {

	public FileSystemItemFilter() {
	}

	private String[] extensionsToInclude;
	private boolean includedWhenMissingExtension;
	private boolean ignoreExtensionCase;
	private boolean includedOnlyIfDirectory;
	private boolean excludeIfDirectory;
	private final FilenameUtility filenameUtility = new FilenameUtility();
	/**
	 * Lowercased copies of the wanted extensions, read only when ignoreExtensionCase is on; filled
	 * together with extensions by rebuildExtensionSets.
	 */
	private final Set<String> lowerCaseExtensions = new HashSet<String>();
	private final Set<String> extensions = new HashSet<String>();
	
	public String[] getExtensionsToInclude() {
		return extensionsToInclude;
	}

	/**
	 * The sets are rebuilt only here, so later edits to the passed array's elements do not change
	 * matching; null entries in the array are skipped.
	 */
	public void setExtensionsToInclude(String[] extensionsToInclude) {
		this.extensionsToInclude = extensionsToInclude;
		
		// if extension list was changed, then rebuild the extensions sets
		rebuildExtensionSets();
	}

	public boolean isIncludedWhenMissingExtension() {
		return includedWhenMissingExtension;
	}

	public void setIncludedWhenMissingExtension(boolean includedWhenMissingExtension) {
		this.includedWhenMissingExtension = includedWhenMissingExtension;
	}

	public boolean isIgnoreExtensionCase() {
		return ignoreExtensionCase;
	}

	public void setIgnoreExtensionCase(boolean ignoreExtensionCase) {
		this.ignoreExtensionCase = ignoreExtensionCase;
	}

	public boolean isExcludeIfDirectory() {
		return excludeIfDirectory;
	}

	public void setExcludeIfDirectory(boolean excludeIfDirectory) {
		this.excludeIfDirectory = excludeIfDirectory;
	}

	/**
	 * Clearing first means a null or empty array leaves both sets empty, so no file with an
	 * extension matches.
	 */
	private void rebuildExtensionSets() {
		this.lowerCaseExtensions.clear();
		this.extensions.clear();
		
		if (this.extensionsToInclude == null || this.extensionsToInclude.length == 0) {
			return;
		}
		
		for (String rawExt : this.extensionsToInclude) {
			if (rawExt != null) {
				this.extensions.add(rawExt);
				this.lowerCaseExtensions.add(rawExt.toLowerCase());
			}
		}
	}
	
	public boolean isIncludedOnlyIfDirectory() {
		return includedOnlyIfDirectory;
	}

	public void setIncludedOnlyIfDirectory(boolean includedOnlyIfDirectory) {
		this.includedOnlyIfDirectory = includedOnlyIfDirectory;
	}

	/**
	 * Checks to see whether the provided File is included in this filter. 
	 * @param file
	 * @return
	 */
	private boolean accepts(final File file) {
		if (file == null) {
			return false;
		}

		// Directories are decided before any extension or only-directory check, so they pass
		// unless excludeIfDirectory is set, whatever their name.
		if (file.isDirectory()) {
			// include it depending on whether we include directories
			if (isExcludeIfDirectory()) {
				return false;
			} else {
				return true;
			}
		}
		
		// Reached only for non-directories, so this flag rejects every ordinary file.
		if (isIncludedOnlyIfDirectory()) {
			// include it if and only if this file is a directory,
			// otherwise don't include it
			return false;
		}
		
		boolean result = false;
		final String filename = file.getName();
		if (filename == null || filename.length() == 0) {
			result = isIncludedWhenMissingExtension();
		} else {
			// get this file's extension
			final FilenameUtility.FilenameParts parts = this.filenameUtility.createFilenameParts(filename);
			final String ext = parts.getExtensionWithoutDot();
			if (ext == null || ext.length() == 0) {
				result = isIncludedWhenMissingExtension();
			} else {
				// Compare this file's extension with those in our accepted list
				// do a loop to do a case sensitive comparison first and later cast it to lower case
				// then loop through again
				for (String wantedExt : this.extensions) {
					if (ext.equals(wantedExt)) {
						result = true;
						break;
					}
				}
				if (!result && isIgnoreExtensionCase()) {
					for (String wantedExt : this.lowerCaseExtensions) {
						if (ext.toLowerCase().equals(wantedExt)) {
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	public File[] filter(File[] files) {
		// A null array yields null rather than an empty array; null entries inside it are dropped
		// because accepts rejects null.
		if (files == null) {
			return null;
		}
		
		final List<File> list = new ArrayList<File>();
		for (final File file : files) {
			if (     accepts(file)      ) {
				list.add(file);
			}
		}
		
		return list.toArray(new File[0]);
	}

	public INestableItem[] filter(final INestableItem[] items) {
		if (items == null) {
			return null;
		}
		
		final List<INestableItem> list = new ArrayList<INestableItem>();
		// Items that are not FileSystemItem instances are always dropped, since only a
		// FileSystemItem supplies the underlying file that accepts tests.
		for (final INestableItem item : items) {
			if (     item instanceof FileSystemItem 
				  && accepts(((FileSystemItem) item).getUnderlyingFile())    ) {
				list.add(item);
			}
		}
		
		return list.toArray(new INestableItem[0]);
	}


	
}
