/*
 * Callback for navigating to an import or a shoot, each identified by its id.
 */
package org.melleno.client.jobs.imports;

public interface IImportJobNavCallback {

	void navigateToImport(Long importId);
	void navigateToShoot(Long shootId);
}
