package org.melleno.client.ui.library.filter.providers;

/**
 * Base of the album (shoot) nodes of the album trees: it holds the id and the name of the shoot.
 * Two nodes are equal when they are of the same kind and stand for the same shoot, so a node made
 * from a shoot id alone finds the node of the tree.
 */
public abstract class AbstractShootTreeNode {

	private final Value value;

	protected AbstractShootTreeNode(Value value) {
		this.value = value;
	}

	public final Long getShootId() {
		return Long.valueOf(value.shootId);
	}

	public final String getShootName() {
		return value.shootName;
	}

	protected void setShootName(String shootName) {
		value.shootName = shootName;
	}

	@Override
	public final int hashCode() {
		return (int) (value.shootId ^ (value.shootId >>> 32));
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return ((AbstractShootTreeNode) obj).value.shootId == value.shootId;
	}

	@Override
	public String toString() {
		return value.shootName + " [" + value.shootId + "]";
	}

	/**
	 * The shoot a node stands for.
	 */
	public static final class Value {
		private final long shootId;
		private String shootName;

		public Value(long shootId, String shootName) {
			this.shootId = shootId;
			this.shootName = shootName;
		}
	}
}
