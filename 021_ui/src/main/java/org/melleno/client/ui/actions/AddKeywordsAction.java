package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.screen.LibraryViewGroup;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.melleno.client.ui.infrastructure.util.PerspectiveUtil;
import org.melleno.client.ui.library.info.MetadataView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddKeywordsAction extends Action implements ISelectionListener, IWorkbenchAction
{
	private Logger logger = LoggerFactory.getLogger(getClass());

	public static final String ID = "org.melleno.client.ui.actions.AddKeywordsAction";

	private IWorkbenchWindow window;

	public AddKeywordsAction(IWorkbenchWindow window)
	{
		this.window = window;
		setId(ID);
		setActionDefinitionId(ID);
		setText("Add Tags");
		setToolTipText("Add tags to the selected photos");
		setEnabled(false); // Will be enabled when a thumbnail part is in focus
		window.getSelectionService().addSelectionListener(this);
	}

	@Override
	public void run()
	{
		// Do nothing if there is no active page for the window.
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return;
		
		// If the active perspective is anything other than the library perspective, then ignore this action.
		if (!PerspectiveUtil.isPagePerspectiveEqual(page, "org.melleno.client.ui.perspectives.LibraryPerspective"))
			return;
		
		try
		{
			expandKeywordsSection(page);
		}
		catch (Exception e)
		{
			logger.error("Failed to add keywords for image selection. ", e);
		}
	}

	private void expandKeywordsSection(IWorkbenchPage page)
	{
		if (!hasThumbnailSelection(page))
			return;

		// Activate the metadata view and expand the keywords section.
		LibraryViewGroup libraryViewGroup = PGUI.getInstance().getPrimaryScreenController().getLibraryGroup();
		libraryViewGroup.show("org.melleno.client.ui.library.info.MetadataView");
		MetadataView metadataView = libraryViewGroup.getMetadataView();
		metadataView.expandKeywordsViewSection(true);
		metadataView.getKeywordsViewSection().showTagEntry();
	}
	
	private static boolean hasThumbnailSelection(IWorkbenchPage page)
	{
		// Get the current selection. If there is none, then return false.
		ISelection selection = page.getSelection();
		if ((selection == null) || selection.isEmpty())
			return false;

		if (!(selection instanceof IThumbnailPartSelection))
			return false;

		IThumbnailPartSelection thumbnailPartSelection = (IThumbnailPartSelection)selection;
		if (thumbnailPartSelection == null)
			return false;
		
		return true;
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		// Ignore selection changes in perspectives other than the library perspective
		if (!PerspectiveUtil.isPartPerspectiveEqual(part, "org.melleno.client.ui.perspectives.LibraryPerspective"))
			return;
		
		if (selection instanceof IThumbnailPartSelection)
		{
			setEnabled(!selection.isEmpty());
		}
		else
		{
			// Disable the action if a thumbnail part is not in focus.
			setEnabled(false);
		}
	}

	public void dispose()
	{
		window.getSelectionService().removeSelectionListener(this);
	}
}
