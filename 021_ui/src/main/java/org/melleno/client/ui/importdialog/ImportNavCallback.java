/*
 * An import job's navigation callback that acts at most once: the first non-null import or shoot
 * id queues a navigation task on the UI through PGUI asyncExec, and every later call is ignored.
 */
package org.melleno.client.ui.importdialog;

import org.melleno.client.jobs.imports.IImportJobNavCallback;
import org.melleno.client.ui.PGUI;

final class ImportNavCallback implements IImportJobNavCallback
{
	/**
	 * Set by whichever method navigates first; a null id returns before the flag is touched.
	 */
	private boolean navigated;
	private ImportFromDiskDialog dialog;

	ImportNavCallback(ImportFromDiskDialog dialog)
	{
	}

	public final void navigateToImport(Long importId)
	{
		if (importId == null)
		{
			return;
		}
		if (navigated)
		{
			return;
		}
		navigated = true;
		PGUI.getInstance().asyncExec(new ImportsNavigationTask(this, importId));
	}

	public final void navigateToShoot(Long shootId)
	{
		if (shootId == null)
		{
			return;
		}
		if (navigated)
		{
			return;
		}
		navigated = true;
		PGUI.getInstance().asyncExec(new ShootNavigationTask(this, shootId));
	}
}
