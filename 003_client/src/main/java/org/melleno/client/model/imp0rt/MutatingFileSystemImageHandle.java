/*
 * Filesystem image handle that records the file's size and modification time when it is built. Two
 * handles for the same file therefore differ if the file changed between the two snapshots. The
 * values are never refreshed after construction.
 */
package org.melleno.client.model.imp0rt;

import java.io.File;

import org.melleno.client.model.image.handle.FilesystemImageHandle;

public class MutatingFileSystemImageHandle extends FilesystemImageHandle {
	private long length;
	private long lastModified;
	
	public MutatingFileSystemImageHandle(File file) {
		super(file);
		
		// With a null file, both snapshot fields stay 0.
		if (file != null) {
			this.length = getFile().length();
			this.lastModified = getFile().lastModified();
		}
	}

	public long getLength() {
		return length;
	}

	public long getLastModified() {
		return lastModified;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * super.hashCode()
				+ ((getFile() == null) ? 0 : getFile().hashCode());
		// Each long is folded into an int by XORing its upper and lower halves; for example,
		// length 5 gives 5 ^ 0 = 5.
		result = prime * result + (int) (this.getLength() ^ (this.getLength() >>> 32));
		result = prime * result + (int) (this.getLastModified() ^ (this.getLastModified() >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The parent's comparison runs first, and the size and time checks below can only narrow
		// its result.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		MutatingFileSystemImageHandle other = (MutatingFileSystemImageHandle) obj;
		if (this.getLength() != other.getLength())
			return false;
		if (this.getLastModified() != other.getLastModified())
			return false;
		return true;
	}
}
