/*
 * Brings up the library navigation view and activates its quick filter. This happens only when the
 * active page shows the library perspective. With no active page or another perspective the action
 * does nothing. Errors raised while reaching the view are logged rather than passed to the caller.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.util.PerspectiveUtil;
import org.melleno.client.ui.library.filter.LibraryNavView;
import org.melleno.client.ui.screen.LibraryViewGroup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Show and activate the library quick filter
 * 
 */
public class LibraryQuickFilterAction extends Action implements IWorkbenchAction {

	private Logger logger = LoggerFactory.getLogger(getClass());

	
	/**
	 * The action id.
	 */
	public static final String ID = "org.melleno.client.ui.actions.LibraryQuickFilterAction"; //$NON-NLS-1$

	private IWorkbenchWindow window;

	/**
	 * Constructor
	 * 
	 * @param window
	 *            the window
	 */
	public LibraryQuickFilterAction(final IWorkbenchWindow window) {
		this.window = window;
		setId(ID);
		setActionDefinitionId(ID);
		setText("Quick Find"); //$NON-NLS-1$
		setToolTipText("Quick find of library albums"); //$NON-NLS-1$
		
		setEnabled(true);
	}

	
	
	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		IWorkbenchPage page=window.getActivePage();
		// With no active page there is no perspective to check.
		if (page==null) {
			return;
		}

		// The quick filter is offered only within the library perspective.
		if (!PerspectiveUtil.isPagePerspectiveEqual(page, "org.melleno.client.ui.perspectives.LibraryPerspective")) { //$NON-NLS-1$
			return;
		}

		// Any failure in the controller, view group or view is logged, and run still returns
		// normally.
		try {		
			activateLibraryQuickFilter();
		} catch (Exception e) {
			logger.error("Failed to quick filter library.",e);
		}
		
	}

	/**
	 * @see IWorkbenchAction#dispose()
	 */
	@Override
	public void dispose() {
	}

	private static void activateLibraryQuickFilter() {
		LibraryViewGroup libraryViewGroup=PGUI.getInstance().getPrimaryScreenController().getLibraryGroup();
		// The view is shown by id before its reference is fetched, so the filter is activated on
		// the view just brought forward.
		libraryViewGroup.show("org.melleno.client.ui.library.filter.LibraryNavView"); //$NON-NLS-1$
		LibraryNavView libraryNavView=libraryViewGroup.getLibraryNavView();
		libraryNavView.activateQuickFilter();
	}
	
}
