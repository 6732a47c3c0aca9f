/*
 * Wraps a java.io.File as a tree node whose data is read from the file system on each call.
 * Children are listed anew every time, and the parent is built as a new wrapper. Equality and
 * hashing depend only on the File, so separate wrappers of the same path compare equal.
 */
package org.melleno.client.model.nestableitem.filesystem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.melleno.client.common.PGException;
import org.melleno.client.model.netstableitem.INestableItem;
import org.melleno.client.model.netstableitem.INestableItemFilter;

public class FileSystemItem implements INestableItem {

	private final File file;



	/*
	 * Constructors
	 */

	
	public FileSystemItem(final File file) {
		this(file, null);
	}
	
	public File getUnderlyingFile() {
		return this.file;
	}
	
	/**
	 * A null file is rejected here, so every instance holds a non-null file.
	 */
	public FileSystemItem(final File file, final FileSystemItemFilter filter) {
		if (file == null) {
			throw new PGException("The File parameter cannot be null.");
		}
		
		this.file = file;
	}

	
	
	/*
	 * INestableItem
	 */

	
	public Image getIcon() {
		return null;
	}
	
	public String getName() {
		// File.getName is empty for a file-system root such as new File("/"), so the name falls
		// back to the path, giving "/".
		String name = this.file.getName();
		if (name == null || name.length() == 0) {
			name = this.file.getPath();
		}
		return name;
	}

	public String getFullPath() {
		// A relative file is resolved against the current working directory. For example, "a.txt"
		// run from /home becomes "/home/a.txt", with no canonicalising of "..".
		final String path = this.file.getAbsolutePath();
		return path;
	}

	public INestableItem getParentItem() {
		// A relative single-name file such as "a.txt" has no parent and yields null.
		if (this.file.getParentFile() == null) {
			return null;
		} else {
			return new FileSystemItem(this.file.getParentFile());
		}
	}

	private static ArrayList<INestableItem> toItems(File[] files) {
		final ArrayList<INestableItem> list = new ArrayList<INestableItem>();
		// File.listFiles returns null for a non-directory or on an I/O error, and that case
		// becomes an empty list.
		if (files == null) {
			return list;
		}

		// Convert to FileSystemItems
		for (File file : files) {
			list.add(new FileSystemItem(file));
		}

		return list;
	}
	
	public INestableItem[] getSubItems() {
		return getSubItems(null);
	}
	
	public INestableItem[] getSubItems(final INestableItemFilter filter) {
		// The directory is read again on each call, in the order listFiles gives.
		File[] files = this.file.listFiles();
		
		// Only a FileSystemItemFilter narrows the files. A null filter or any other filter type
		// returns every entry.
		if (filter instanceof FileSystemItemFilter) {
			final FileSystemItemFilter itemFilter = (FileSystemItemFilter) filter;
			files = itemFilter.filter(files);
		}

		List<INestableItem> list = toItems(files);
		return list.toArray(new INestableItem[0]);
	}

	public boolean isFolder() {
		// A missing path is not a directory, so isFolder is false for it.
		return this.file.isDirectory();
	}

	
	
	/*
	 * Object chain
	 */
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.file == null) ? 0 : this.file.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class check means a subclass instance never equals a FileSystemItem.
		if (getClass() != obj.getClass())
			return false;
		FileSystemItem other = (FileSystemItem) obj;
		if (this.file == null) {
			if (other.file != null)
				return false;
		} else if (!this.file.equals(other.file))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		final String name = this.file == null ? "" : this.file.toString();
		// Five spaces separate the path from Object.toString, which gives the class name and hash.
		return name + "     " + super.toString();
	}

}
