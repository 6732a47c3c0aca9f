/*
 * Collects the keyword names attached to the image that an image handle refers to. getKeywords
 * makes an empty set, passes it to a KeywordNamesWork run through the model's doInTransaction, and
 * returns that set once the call returns. The work fills the set as a side effect, and its own
 * return value is not used.
 */
package org.melleno.client.model.image.keyword;

import java.util.HashSet;
import java.util.Set;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWork;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * This class makes it easier to interact with the <code>ImageKeywordManager</code>.
 */
public class ImageKeywordHelper {
	
	/**
	 * Equal names collapse into one entry because the result is a HashSet.
	 */
	public Set<String> getKeywords(final IImageHandle handle) {
		final Set<String> set = new HashSet<String>();
		PGCore.getInstance().getModel().doInTransaction(new KeywordNamesWork(this, handle, set));
		return set;
	}



	private static class KeywordNamesWork implements ITransactionalWork {
		private ImageKeywordHelper helper;
		private final IImageHandle handle;
		private final Set set;

		KeywordNamesWork(ImageKeywordHelper helper, IImageHandle handle, Set set) {
			this.handle = handle;
			this.set = set;
		}

		@Override
		public Set<String> doInTransaction(IModel model) {
			IImageKeywordManager imageKeywordManager = model.getImageKeywordManager();
			IImageManager imageManager = PGCore.getInstance().getModel().getImageManager();
			IImage image = imageManager.findImage(handle);
			// A handle with no matching image adds nothing, so the caller gets an empty set.
			if (image != null) {
				IImageKeyword[] keywords = imageKeywordManager.listKeywords(image);
				for (IImageKeyword keyword: keywords) {
					String name = keyword.getName();
					// Names for which isNonEmptyString is false are left out of the set.
					if (PGStringUtility.isNonEmptyString(name)) {
						set.add(name);
					}
				}
				return null;
			} else {
				return null;
			}
		}
	}
}
