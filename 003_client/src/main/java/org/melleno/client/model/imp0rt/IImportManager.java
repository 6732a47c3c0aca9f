/*
 * Contract for creating, finding and listing imports, and for recording one image file path under
 * an existing import.
 */
package org.melleno.client.model.imp0rt;

import org.melleno.client.model.image.IImage;

public interface IImportManager {
	public IImport createImport(String description);
	
	public IImport findImport(long importId);
	
	public IImport[] listImports();
	
	public IImage importImage(IImport imp0rt, String filePath);
}
