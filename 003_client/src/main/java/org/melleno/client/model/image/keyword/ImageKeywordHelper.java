package org.melleno.client.model.image.keyword;

import java.util.HashSet;
import java.util.Set;

import org.melleno.client.PGCore;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * This class makes it easier to interact with the <code>ImageKeywordManager</code>.
 */
public class ImageKeywordHelper {
	
	public Set<String> getKeywords(final IImageHandle handle) {
		final Set<String> set = new HashSet<String>();
		PGCore.getInstance().getModel().doInTransaction(new ImageKeywordHelper$1(this, handle, set));
		return set;
	}


}
