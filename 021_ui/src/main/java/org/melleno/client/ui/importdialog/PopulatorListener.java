/*
 * Shows an overlay on the import dialog while a content populator runs and hides it when the
 * populator completes. Both steps are queued through DisplayRunner.asyncExec rather than done on
 * widgets inside the callback.
 */
package org.melleno.client.ui.importdialog;

import org.melleno.client.model.content.IContentProviderPopulator;
import org.melleno.client.model.content.IContentProviderPopulatorListener;
import org.melleno.client.ui.runtime.DisplayRunner;

final class PopulatorListener implements IContentProviderPopulatorListener
{
	/**
	 * Package-visible so the overlay runnables built with this listener can reach the dialog.
	 */
	final ImportFromDiskDialog dialog;

	PopulatorListener(ImportFromDiskDialog dialog)
	{
		this.dialog = dialog;
	}

	public final void onPopulatorStarted(IContentProviderPopulator populator)
	{
		DisplayRunner.asyncExec(new ShowOverlayRunnable(this));
	}

	public final void onPopulatorCompleted(IContentProviderPopulator populator)
	{
		DisplayRunner.asyncExec(new HideOverlayRunnable(this));
	}
}
