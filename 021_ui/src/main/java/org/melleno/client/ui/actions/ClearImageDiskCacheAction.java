/*
 * Workbench action that clears the disk cache for the image handles in the active page's thumbnail
 * selection. For each selected handle, it removes the handle's images from the rendered-image
 * cache and clears its image-service cache entry. run gets the page from the window passed to the
 * constructor and collects handles through getImageHandles. It returns without doing anything when
 * there is no active page, when the selection is of another kind, or when no handles are found.
 */
package org.melleno.client.ui.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.PGCore;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;

/**
 * The action used to clear the image disk cache for the currently selected thumbnails.
 */
public class ClearImageDiskCacheAction extends Action implements IWorkbenchAction
{
	public static final String ID = "org.melleno.client.ui.actions.ClearImageDiskCacheAction";

	/**
	 * Used only to find the active page at run time, so the selection is always read fresh rather
	 * than stored.
	 */
	private IWorkbenchWindow window;

	public ClearImageDiskCacheAction(IWorkbenchWindow window)
	{
		this.window = window;
		setId(ID);
		setActionDefinitionId(ID);
		setText("Clear Disk Cache for Selected Photos");
		setToolTipText("Clear disk cache for currently selected photos");
		setEnabled(true);
	}

	@Override
	public void run()
	{
		// Do nothing if there is no active page for the window.
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return;
		
		// Do nothing if the current selection is not a thumbnail selection.
		ISelection selection = page.getSelection();
		if (!(selection instanceof IThumbnailPartSelection))
			return;
		
		IThumbnailPartSelection thumbnailSelection = (IThumbnailPartSelection) selection;
		if (thumbnailSelection == null)
			return;
		
		List<IImageHandle> handles = getImageHandles(thumbnailSelection);
		if ((handles == null) || (handles.size() <= 0))
			return;
		
		for (IImageHandle handle : handles)
		{
			// Both caches are cleared per handle, in this order, before moving on to the next
			// handle.
			PGCore.getInstance().getRenderedImageCache().removeAllImages(handle, true);
			PGCore.getInstance().getImageService().clearCacheEntry(handle);
		}
	}

	/**
	 * Copies only the IImageHandle elements of the selection into a new list and skips any other
	 * objects. A null or empty toList() result gives an empty list, never null.
	 */
	private static List<IImageHandle> getImageHandles(IThumbnailPartSelection thumbnailSelection)
	{
		List<IImageHandle> ret = new ArrayList<IImageHandle>();
		
		List<?> selectedObjects = thumbnailSelection.toList();
		if ((selectedObjects != null) && (selectedObjects.size() > 0))
		{
			for (Object object : selectedObjects)
			{
				if (object instanceof IImageHandle)
				{
					IImageHandle imageHandle = (IImageHandle) object;
					ret.add(imageHandle);
				}
			}
		}
		return ret;
	}

	/**
	 * Nothing to release, since the action holds only the window reference.
	 */
	public void dispose()
	{}
}
