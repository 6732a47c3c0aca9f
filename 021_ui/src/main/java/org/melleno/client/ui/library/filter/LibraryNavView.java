/*
 * Builds a workbench view with a library navigation tree and a quick-find row above it that
 * switches between a hyperlink and a filter field with a Clear button. createPartControl wires the
 * shared shoot and import providers into both the tree's content provider and
 * LibraryNavTreeController, then adds drag and drop, a context menu that is rebuilt for each
 * selection, and a selection provider that re-publishes the page's selection. Each tree selection
 * change becomes a nav spec or store request sent to PGUI's master controller. The quick filter
 * counts as shown exactly while quickFilterText is non-null, and the colors made here are released
 * in dispose.
 */
package org.melleno.client.ui.library.filter;

import java.util.Arrays;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.part.ViewPart;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.actions.CreateNewShootAction;
import org.melleno.client.ui.actions.DeleteShootsAction;
import org.melleno.client.ui.actions.RenameShootAction;
import org.melleno.client.ui.infrastructure.menus.context.ContextMenuFactory;
import org.melleno.client.ui.infrastructure.widgets.BorderedComposite;
import org.melleno.client.ui.library.filter.providers.ImportsContentProvider;
import org.melleno.client.ui.library.filter.providers.ImportsLabelProvider;
import org.melleno.client.ui.library.filter.providers.LibraryImportTreeNode;
import org.melleno.client.ui.library.filter.providers.LibraryNavTreeContentProvider;
import org.melleno.client.ui.library.filter.providers.LibraryNavTreeLabelProvider;
import org.melleno.client.ui.library.filter.providers.LibraryNavTreeNode;
import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;
import org.melleno.client.ui.library.filter.providers.ShootsContentProvider;
import org.melleno.client.ui.library.filter.providers.ShootsLabelProvider;
import org.melleno.client.ui.library.navspec.LibraryAllImagesNavSpec;
import org.melleno.client.ui.library.navspec.LibraryImportsNavSpec;
import org.melleno.client.ui.library.navspec.LibraryNavSpec;
import org.melleno.client.ui.library.navspec.LibraryShootNavSpec;
import org.melleno.client.ui.runtime.BasicSelectionProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryNavView extends ViewPart {

	@SuppressWarnings("unused")
	private Logger logger;
	public static final String ID = "org.melleno.client.ui.library.filter.LibraryNavView"; //$NON-NLS-1$

	/* presentation model */
	private ShootsContentProvider shootsProvider;
	/**
	 * The same instance is handed to the content provider and the controller, and
	 * navigateToSelection reads its elements to resolve the last-import node.
	 */
	ImportsContentProvider importsProvider;
	LibraryNavTreeController navTreeController;
	
	/* controls */
	protected Composite sectionComposite;
	private Composite filterComposite;
	private Hyperlink quickFindLink;
	private Color quickFindColor;
	protected Composite quickFilterControlsComposite;
	/**
	 * Set by showQuickFilter and nulled by hideQuickFilter, so its nullness is the quick filter's
	 * visibility flag, read by isQuickFilterShown.
	 */
	Text quickFilterText;
	TreeViewer treeViewer;
	private Color backgroundColor;

	BasicSelectionProvider selectionProvider;

	DeleteShootsAction deleteShootsAction;
	CreateNewShootAction createShootAction;
	RenameShootAction renameShootAction;

	public LibraryNavView() {
		LoggerFactory.getLogger(this.getClass());
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	@Override
	public void createPartControl(Composite parent) {

		sectionComposite = new BorderedComposite(parent, SWT.NONE, 14, null);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		sectionComposite.setLayout(gridLayout);

		// The top row hosts either the Quick Find link or the filter controls, which are swapped
		// in place inside this composite.
		filterComposite = new BorderedComposite(sectionComposite, SWT.NONE,
				4, null);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		
		filterComposite.setLayout(layout);
		// Fills the width but takes no extra height, so the tree below gets all remaining vertical
		// space.
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		filterComposite.setLayoutData(gridData);

		createQuickFindLink();

		treeViewer = new TreeViewer(sectionComposite, SWT.H_SCROLL | SWT.V_SCROLL);
		// The view owns this color and releases it in dispose.
		backgroundColor = new Color(Display.getCurrent(), 247, 247, 247);
		treeViewer.getControl().setBackground(backgroundColor);
		
		this.shootsProvider = new ShootsContentProvider();
		this.importsProvider = new ImportsContentProvider();
		LibraryNavTreeContentProvider provider = 
				new LibraryNavTreeContentProvider(shootsProvider, importsProvider);
		
		// The controller is given the same provider instances as the content provider, so
		// filtering and applyNavSpec act on the data the tree displays.
		navTreeController = new LibraryNavTreeController(treeViewer, shootsProvider, importsProvider);
		navTreeController.init();
		
		treeViewer.setContentProvider(provider);

		ShootsLabelProvider shootsLabelProvider = new ShootsLabelProvider();
		ImportsLabelProvider importsLabelProvider = new ImportsLabelProvider();
		ILabelProvider labelProvider = new LibraryNavTreeLabelProvider(shootsLabelProvider, importsLabelProvider);
		ILabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
		DecoratingLabelProvider decoratingLabelProvider = new DecoratingLabelProvider(labelProvider, decorator);
		treeViewer.setLabelProvider(decoratingLabelProvider);
		
		// With hash lookup on, the viewer maps elements to items by equals and hashCode, so tree
		// node classes must keep those consistent.
		treeViewer.setUseHashlookup(true);
		treeViewer.setComparator(new LibraryNavTreeViewerComparator());
		treeViewer.setInput(getViewSite());

		treeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Runs on each selection change, whether from the user or from code that sets the viewer's
		// selection.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				navigateToSelection();
			}

		});
		
		LibraryNavTreeDnD dragnDrop = new LibraryNavTreeDnD(treeViewer);
		dragnDrop.init();

		/*****************************************************
		 * Context menu
		 *****************************************************/
		MenuManager mgr;
		ContextMenuFactory factory = new ContextMenuFactory();
		mgr = factory.createContextMenu("shootsFilterContextMenu", treeViewer, getViewSite());

		IWorkbenchWindow window = getViewSite().getWorkbenchWindow();
		deleteShootsAction = new DeleteShootsAction(window, treeViewer);
		createShootAction = new CreateNewShootAction(window, treeViewer);
		renameShootAction = new RenameShootAction(window, treeViewer);
	
		mgr.add(createShootAction);
		mgr.add(renameShootAction);
		mgr.add(deleteShootsAction);
		
		// fillContextMenu clears the menu and rebuilds it from the current selection before each
		// showing, so the three actions added above can be replaced.
		mgr.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});

		// Whatever selection the workbench page reports is pushed into this provider, which is the
		// selection this view's site exposes.
		selectionProvider = new BasicSelectionProvider();
		getSite().setSelectionProvider(selectionProvider);

		ISelectionListener listener = new ISelectionListener() {
			public void selectionChanged(IWorkbenchPart part, ISelection sel) {
				selectionProvider.setSelection(sel);
			}

		};

		getSite().getPage().addSelectionListener(listener);

	}

	final void createQuickFindLink() {
		
		quickFindLink = new Hyperlink(filterComposite, SWT.NULL);
		quickFindLink.setText("Quick Find");
		quickFindLink.setUnderlined(true);
		quickFindColor = new Color(Display.getCurrent(), 80, 80, 80);
		quickFindLink.setForeground(quickFindColor);
		GridData linkGridData = new GridData(SWT.LEFT, SWT.FILL, false, false);

		quickFindLink.setLayoutData(linkGridData);
		quickFindLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				showQuickFilter();
			}
		});
	}
	
	/**
	 * Expects the Quick Find link to exist, since it is disposed first; callers outside the link's
	 * own listener check isQuickFilterShown before calling. The new row has three columns: the
	 * text spans two and the Clear button takes the third.
	 */
	final void showQuickFilter() {
		
		quickFindLink.dispose();
		quickFindLink = null;
		
		quickFilterControlsComposite = new Composite(filterComposite, SWT.NULL);
	    GridLayout l = new GridLayout();
	    l.marginHeight = 0;
	    l.marginWidth = 0;
	    l.numColumns = 3;
	    l.makeColumnsEqualWidth = false;
	    quickFilterControlsComposite.setLayout(l);
	    GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
	    quickFilterControlsComposite.setLayoutData(gridData);

	    quickFilterText = new Text(quickFilterControlsComposite, SWT.SINGLE | SWT.BORDER);
	    quickFilterText.setToolTipText("Start typing any portion of an album's name");
	    GridData quickFilterLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
	    quickFilterLayoutData.horizontalSpan = 2;
	    quickFilterLayoutData.verticalSpan = 1;
	    quickFilterText.setLayoutData(quickFilterLayoutData);
	    
	    // Filters on every key release, including keys such as arrows that leave the text
	    // unchanged.
	    quickFilterText.addKeyListener(new KeyAdapter() {
	    	
	    	public void keyReleased(KeyEvent e) {
	    		
	    		navTreeController.filter(quickFilterText.getText());
	    	}
	    });
	    quickFilterText.setFocus();
	    
	    Button button = new Button(quickFilterControlsComposite, SWT.PUSH | SWT.CENTER);
	    button.setText("Clear");
	    
	    button.addSelectionListener(new SelectionAdapter() {
	    	@Override
	    	public void widgetSelected(SelectionEvent ev) {
	    		// Clearing must come before hiding: hideQuickFilter nulls quickFilterText, after
	    		// which clearQuickFilter would return early and leave the tree filtered.
	    		clearQuickFilter();
	    		hideQuickFilter();
	    	}
		});
	    
	    // Lays out all descendants again so the swapped row and the tree get resized.
	    sectionComposite.layout(true, true);
	}
	
	private void hideQuickFilter() {
		// Disposing the composite also disposes its text field and Clear button.
		quickFilterControlsComposite.dispose();
		quickFilterControlsComposite = null;
		quickFilterText = null;
		
		createQuickFindLink();
	    sectionComposite.layout(true, true);
	}
	
	@Override
	public void dispose() {
		quickFindColor.dispose();
		backgroundColor.dispose();
		super.dispose();
	}
	
	@Override
	public void setFocus() {
	}
	
	private void fillContextMenu(IMenuManager manager) {

		// The "additions" marker stays even when no actions follow, leaving a slot for contributed
		// items.
		manager.removeAll();
		manager.add(new GroupMarker("additions"));

		// Cases by first element: a shoot node gets create, rename and delete; COLLECTIONS gets
		// create only; any other node, or an empty selection whose first element is null, gets
		// just the marker.
		ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
		Object firstItem = selection.getFirstElement();
		if (!(firstItem instanceof LibraryShootTreeNode)
				&& firstItem != LibraryNavTreeNode.COLLECTIONS) {
			return;
		}

		if (firstItem != null) {
			manager.add(createShootAction);
			
			if (firstItem != LibraryNavTreeNode.COLLECTIONS) {
				manager.add(renameShootAction);
				manager.add(deleteShootsAction);
			}
		}  else {
			manager.add(createShootAction);
		}
	}
	
	/**
	 * Only the first selected element counts. Shoots and imports navigate by their id,
	 * ENTIRE_LIBRARY shows all images, ADDON_STORE opens the store, LAST_IMPORT goes to the
	 * imports provider's first element, and other nodes do nothing.
	 */
	private void navigateToSelection() {
		ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
		Object selectedItem = selection.getFirstElement();
		if (selectedItem instanceof LibraryShootTreeNode) {
			long shootId = ((LibraryShootTreeNode)selectedItem).getShootId();
			LibraryShootNavSpec navSpec = new LibraryShootNavSpec(shootId);
			PGUI.getInstance().getMasterController().navigateTo(navSpec );
		} else if (selectedItem instanceof LibraryImportTreeNode) {
			long importId = ((LibraryImportTreeNode) selectedItem).getImportId();
			// A single-element list, so the view shows exactly that one import.
			LibraryImportsNavSpec navSpec = new LibraryImportsNavSpec(
					Arrays.asList(importId));
			PGUI.getInstance().getMasterController().navigateTo(navSpec);
		} else if (selectedItem instanceof LibraryNavTreeNode) {
			if (selectedItem == LibraryNavTreeNode.ENTIRE_LIBRARY) {
				LibraryAllImagesNavSpec navSpec = new LibraryAllImagesNavSpec();
				PGUI.getInstance().getMasterController().navigateTo(navSpec);
			} else if (selectedItem == LibraryNavTreeNode.ADDON_STORE) {
				PGUI.getInstance().getMasterController().openStore();
			}
			else if (selectedItem == LibraryNavTreeNode.LAST_IMPORT) {
				// The provider's first element is treated as the last import; when there are no
				// imports, the selection does nothing.
				Object[] children = importsProvider.getElements(null);
				if (children == null || children.length == 0)
					return;
				// Assumes the imports provider yields only LibraryImportTreeNode elements.
				LibraryImportTreeNode child = (LibraryImportTreeNode) children[0];
				long importId = child.getImportId();
				LibraryImportsNavSpec navSpec = 
						new LibraryImportsNavSpec(Arrays.asList(importId));
				PGUI.getInstance().getMasterController().navigateTo(navSpec);
			}
		}
	}
	
	public void applyNavSpec(LibraryNavSpec navSpec) {
		
		// A null spec is ignored and the tree keeps its current state.
		if (navSpec == null) return;
		
		navTreeController.applyNavSpec(navSpec);
	}
	
	/**
	 * Blank input such as "  " returns early and leaves any current filter in place. For "beach"
	 * with only the link showing, the field is created, its text is set, and the tree is filtered.
	 * The explicit filter call is needed because setting the text raises no key events.
	 */
	public void setQuickFilterText(String text) {
		
		if (text == null || text.trim().isEmpty()) return;
		
		if (!isQuickFilterShown()) {
			showQuickFilter();
		}
		
		quickFilterText.setText(text);
		navTreeController.filter(text);
	}
	
	public String getQuickFilterText() {
		
		// Returns null rather than an empty string when the field is hidden, so callers can tell
		// "not shown" from "shown but empty".
		String text = null;
		if (isQuickFilterShown()) {
			text = quickFilterText.getText();
		}
		
		return text;
	}
	
	/**
	 * Resets both the visible text and the controller's filter, so the field and the tree stay in
	 * agreement.
	 */
	private void clearQuickFilter() {
		
		if (!isQuickFilterShown()) return;
		
		quickFilterText.setText("");
		navTreeController.clearFilter();
	}
	
	final boolean isQuickFilterShown() {
		
		boolean shown = quickFilterText != null;
		return shown;
	}
	
	/**
	 * If the field is already shown, its text is selected and focused so new typing replaces it;
	 * otherwise showQuickFilter builds the field, which takes focus itself.
	 */
	public void activateQuickFilter() {
		
		if (isQuickFilterShown()) {
			quickFilterText.selectAll();
			quickFilterText.setFocus();
			return;
		}
		
		showQuickFilter();
	}
	
}
