/*
 * Tree element for one import, holding its id and date. Equality and hash code depend only on the
 * id, so a node built again with a changed date still matches the earlier node.
 */
package org.melleno.client.ui.library.filter.providers;

import java.util.Date;

/**
 * An import of the library navigation tree. Two nodes are equal when they stand for the same import.
 */
public class LibraryImportTreeNode {

	private final Long importId;

	private final Date importDate;

	public LibraryImportTreeNode(Long importId, Date importDate) {
		this.importId = importId;
		this.importDate = importDate;
	}

	public Long getImportId() {
		return importId;
	}

	public Date getImportDate() {
		return importDate;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which keeps the hash consistent with equals, where two null ids
		// are equal.
		return importId == null ? 0 : importId.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof LibraryImportTreeNode)) {
			return false;
		}
		LibraryImportTreeNode other = (LibraryImportTreeNode) obj;
		// The date is ignored here: ids 5 and 5 with different dates are equal nodes.
		return importId == null ? other.importId == null : importId.equals(other.importId);
	}

	@Override
	public String toString() {
		return "Import [" + importId + "] " + importDate;
	}
}
