/*
 * Model delta for an imported image. It carries the image handle and the id of the import it came
 * from, both fixed at construction.
 */
package org.melleno.client.model.delta;

import org.melleno.client.model.image.handle.IImageHandle;

public class ImageImportedModelDelta extends AbstractImageModelDelta {

	private final long importId;

	public ImageImportedModelDelta(IImageHandle imageHandle, long importId) {
		super(imageHandle);
		this.importId = importId;
	}

	public long getImportId() {
		return importId;
	}
	
}
