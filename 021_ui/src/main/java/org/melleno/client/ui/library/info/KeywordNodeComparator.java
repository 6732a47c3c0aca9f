/*
 * Orders keyword display nodes by the natural ordering of their keyword strings; the tag editor
 * sorts its display list with it before passing the list to the tags widget.
 */
package org.melleno.client.ui.library.info;

import java.util.Comparator;

import org.melleno.client.ui.infrastructure.widgets.tag.ImageKeywordDisplayNode;

final class KeywordNodeComparator implements Comparator {
	private TagEditorSection section;

	KeywordNodeComparator(TagEditorSection section) {
	}

	private static int compareKeywords(ImageKeywordDisplayNode node1, ImageKeywordDisplayNode node2) {
		return node1.getKeyword().compareTo(node2.getKeyword());
	}

	@Override
	public final int compare(Object arg0, Object arg1) {
		// Both arguments must be ImageKeywordDisplayNode instances, otherwise these casts throw
		// ClassCastException.
		ImageKeywordDisplayNode node1 = (ImageKeywordDisplayNode)arg0;
		ImageKeywordDisplayNode node2 = (ImageKeywordDisplayNode)arg1;
		return KeywordNodeComparator.compareKeywords(node1, node2);
	}
}
