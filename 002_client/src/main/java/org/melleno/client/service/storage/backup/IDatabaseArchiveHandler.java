/*
 * Creates the database archive or restores from it, reporting progress to the given monitor.
 */
package org.melleno.client.service.storage.backup;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDatabaseArchiveHandler {
	
	public void createDatabaseArchive(IProgressMonitor progressMonitor);

	public void extractDatabaseArchive(IProgressMonitor progressMonitor);

}
