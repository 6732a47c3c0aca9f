/*
 * Read-only view of a stored import batch: its creation date, its description, and the images it
 * brought in as objects, as decorated handles or as a count.
 */
package org.melleno.client.model.imp0rt;

import java.util.Date;
import java.util.List;

import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.persistence.IPersistentObject;

public interface IImport extends IPersistentObject {
	public Date getDate();

	public String getDescription();

	public IImage[] listImages();

	public List<IDecoratedImageHandle> listDecoratedImageHandles();
	
	public int getNumImages();
}
