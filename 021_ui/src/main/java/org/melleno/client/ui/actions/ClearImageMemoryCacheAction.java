/*
 * Workbench action with no window or selection dependency: run clears the image service's memory
 * cache and then the thumbnail provider's memory cache.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.PGCore;

/**
 * The action used to clear the image memory cache.
 */
public class ClearImageMemoryCacheAction extends Action implements IWorkbenchAction
{
	public static final String ID = "org.melleno.client.ui.actions.ClearImageMemoryCache";

	public ClearImageMemoryCacheAction()
	{
		setId(ID);
		setActionDefinitionId(ID);
		setText("Clear Photo Memory Cache");
		setToolTipText("Clear photo memory cache");
		setEnabled(true);
	}

	@Override
	public void run()
	{
		PGCore.getInstance().getImageService().clearMemoryCache();
		PGCore.getInstance().getThumbnailProvider().clearMemoryCache();
	}

	/**
	 * Nothing to release, since the action keeps no state.
	 */
	public void dispose()
	{}
}
