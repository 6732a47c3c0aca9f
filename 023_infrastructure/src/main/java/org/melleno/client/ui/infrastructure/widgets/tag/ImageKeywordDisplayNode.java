/*
 * Holds a keyword with a boolean flag, where identity rests on the keyword alone, so two nodes
 * with the same keyword but different flags compare equal.
 */
package org.melleno.client.ui.infrastructure.widgets.tag;

public class ImageKeywordDisplayNode {

	private String keyword;
	/**
	 * Excluded from hashCode and equals.
	 */
	private boolean inAllImages;
	
	public ImageKeywordDisplayNode(String keyword, boolean inAllImages) {
		this.keyword = keyword;
		this.inAllImages = inAllImages;
	}

	public boolean isInAllImages() {
		return inAllImages;
	}

	public String getKeyword() {
		return keyword;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null keyword hashes to 0, giving 31, which matches equals treating two null keywords
		// as equal.
		result = prime * result + ((keyword == null) ? 0 : keyword.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImageKeywordDisplayNode other = (ImageKeywordDisplayNode) obj;
		if (keyword == null) {
			if (other.keyword != null)
				return false;
		} else if (!keyword.equals(other.keyword))
			return false;
		return true;
	}
}
