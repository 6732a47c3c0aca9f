/*
 * Pushes an image count into the panel's thumbnail size control and then refreshes the import
 * status.
 */
package org.melleno.client.ui.importdialog;

final class DeferredRefreshRunnable implements Runnable
{
	private ImageCountListener owner;
	private final int index;

	DeferredRefreshRunnable(ImageCountListener owner, int index)
	{
		this.owner = owner;
		this.index = index;
	}

	@Override
	public final void run()
	{
		// It runs after it was queued, so the control may already be disposed; the status refresh
		// still runs.
		if (!owner.panel.thumbnailSizeControl.isDisposed())
		{
			owner.panel.thumbnailSizeControl.setImageCount(index);
		}
		owner.panel.refreshImportStatus();
	}
}
