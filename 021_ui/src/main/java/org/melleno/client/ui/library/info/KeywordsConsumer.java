/*
 * Callback passed to the tag editor's keyword load job together with the selected image handles.
 */
package org.melleno.client.ui.library.info;

import java.util.Set;

public interface KeywordsConsumer {
	void acceptKeywords(Set keywords);
}
