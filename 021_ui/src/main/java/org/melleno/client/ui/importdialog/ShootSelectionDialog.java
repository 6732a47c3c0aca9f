/*
 * Shows the shoot tree as a single-choice selection dialog for picking the album that imported
 * images go into. Building the tree viewer also creates the create, rename and delete actions, the
 * context menu and a model change registration, which close removes. Model deltas arrive in
 * onModelChanged, are sorted by kind through ModelDeltaProcessor and deferred via PGUI.asyncExec
 * to refresh methods that first check the tree still exists. ShootSelectionValidator keeps the
 * root node from being accepted.
 */
package org.melleno.client.ui.importdialog;

import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.melleno.client.PGCore;
import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.delta.IModelChangeListener;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.delta.ShootCreatedModelDelta;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.actions.CreateNewShootAction;
import org.melleno.client.ui.actions.DeleteShootsAction;
import org.melleno.client.ui.actions.RenameShootAction;
import org.melleno.client.ui.collectiontree.ShootTreeContentProvider;
import org.melleno.client.ui.collectiontree.ShootTreeNode;
import org.melleno.client.ui.infrastructure.util.WorkbenchUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ShootSelectionDialog extends ElementTreeSelectionDialog implements IModelChangeListener {

	Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Classifies incoming deltas in onModelChanged and extracts the shoot-created entries in
	 * refreshShootNodes.
	 */
	ModelDeltaProcessor deltaProcessor = new ModelDeltaProcessor();
	
	/**
	 * Built in createActions; the Create New button and the context menu both run this instance,
	 * so it must exist before either fires.
	 */
	CreateNewShootAction createShootAction;
	RenameShootAction renameShootAction;
	DeleteShootsAction deleteShootsAction;

	public ShootSelectionDialog(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider) {
		super(parent, labelProvider, contentProvider);
		setInput(contentProvider);
		setComparator(new ShootNameComparator());
		setTitle("Add to album");
		setMessage("Select an album to which to add the imported images.");
		setDoubleClickSelects(true);
		setAllowMultiple(false);
		// Its status decides whether the current selection may be confirmed; the root node and an
		// empty selection are refused.
		setValidator(new ShootSelectionValidator(this));
	}
	
	/**
	 * In addition to the usual ok/cancel buttons, add a "Create New..." button.
	 */
	@Override
	protected final Control createDialogArea(Composite parent) {

        // super.createDialogArea builds the tree viewer, and with it createActions, before the
        // button below is wired to createShootAction.
        Composite composite = (Composite) super.createDialogArea(parent);

        // Add the button
        Button button = new Button( composite, SWT.PUSH );
        button.setText("Create New...");
        button.addSelectionListener(new CreateNewShootListener(this));
        
        return composite;

    }	

	@Override
	protected final TreeViewer createTreeViewer(Composite parent) {

		TreeViewer widget = super.createTreeViewer(parent);
		
		// Actions come before the context menu, whose listener adds them to the menu each time it
		// opens.
		createActions();
		createContextMenu();
		
		/* register for model events */
		PGCore.getInstance().getModel().addChangeListener(this);
		
		return widget;
	}
	
	private void createActions() {
		this.createShootAction = new CreateNewShootAction(WorkbenchUtil.getActiveWorkbenchWindowSafely(), this.getTreeViewer());
		this.renameShootAction = new RenameShootAction(WorkbenchUtil.getActiveWorkbenchWindowSafely(), this.getTreeViewer());
		this.deleteShootsAction = new DeleteShootsAction(WorkbenchUtil.getActiveWorkbenchWindowSafely(), this.getTreeViewer());
	}
	
	private void createContextMenu() {

		MenuManager menuMgr = new MenuManager("#PopupMenu");

		// Items are dropped before each showing so addMenuItems can rebuild them for the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new ShootMenuListener(this));

		TreeViewer viewer = this.getTreeViewer();
		Menu menu = menuMgr.createContextMenu(viewer.getControl());

		viewer.getControl().setMenu(menu);
	}
	
	void addMenuItems(IMenuManager manager) {
		manager.add(this.createShootAction);
		TreeViewer treeViewer = this.getTreeViewer();
		ITreeSelection selection = (ITreeSelection) treeViewer.getSelection();
		// The check below is by identity against the shared rootNode instance, not by value.
		Object selectedNode = selection.getFirstElement();

		/* only show these actions when the selected node is not the root node */
		if (selectedNode != ShootTreeContentProvider.rootNode) {
			manager.add(this.renameShootAction);
			manager.add(this.deleteShootsAction);
		}
	}
	
    @Override
    public final void onModelChanged(final IModelDelta modelDelta) {
    	// Each delta matches at most one branch, tried in the order created, deleted, renamed; any
    	// other delta is ignored.
    	if (this.deltaProcessor.isShootCreatedModelDelta(modelDelta)) {
			PGUI.getInstance().asyncExec(new ShootCreatedRunnable(this, modelDelta));
		} else if (this.deltaProcessor.isShootDeletedModelDelta(modelDelta)) {
			PGUI.getInstance().asyncExec(new ShootDeletedRunnable(this, modelDelta));
		} else if (this.deltaProcessor.isShootRenamedModelDelta(modelDelta)) {
		    PGUI.getInstance().asyncExec(new ShootRenamedRunnable(this, modelDelta));
		}
    }

	void refreshShootNodes(IModelDelta modelDelta) {
		TreeViewer treeViewer = this.getTreeViewer();

		// The refresh is deferred, so the dialog may already be closed or its tree disposed when
		// this runs.
		if ((treeViewer == null) || treeViewer.getTree().isDisposed()) {
			return;
		}

		List<ShootCreatedModelDelta> shootCreatedModelDeltas = this.deltaProcessor.getShootCreatedModelDeltas(modelDelta);

		// A null list ends the refresh without touching the tree.
		if (shootCreatedModelDeltas == null) {
			return;
		}

		for (ShootCreatedModelDelta shootCreatedDelta : shootCreatedModelDeltas) {

			long shootId = shootCreatedDelta.getShootId();

			// A temporary node carrying the new shoot id and a null second argument is handed to
			// getParent; refreshing only the returned parent brings the new child into view.
			ShootTreeNode shootTreeNode = new ShootTreeNode(shootId, null);
			ShootTreeContentProvider contentProvider = (ShootTreeContentProvider) treeViewer.getContentProvider();
			Object parent = contentProvider.getParent(shootTreeNode);
			if (parent != null) {
				treeViewer.refresh(parent);
			} else {
				// A missing parent is logged and the loop goes on with the next created shoot.
				this.logger.error("Couldn't find parent shoot tree node for shootId {}", Long.valueOf(shootId));
			}
		}
	}
	
	void refreshAfterDelete() {
	    TreeViewer treeViewer = this.getTreeViewer();

        if ((treeViewer == null) || treeViewer.getTree().isDisposed()) {
            return;
        }

        // The whole tree is refreshed, as no per-shoot lookup is made for deletions.
        treeViewer.refresh();
    }

    void refreshAfterRename() {
        TreeViewer treeViewer = this.getTreeViewer();

        if ((treeViewer == null) || treeViewer.getTree().isDisposed()) {
            return;
        }

        // Renames also refresh the whole tree, so re-sorting by the new name is applied too.
        treeViewer.refresh();
    }
	
    /**
     * Expand the tree two levels deep
     */
    @Override
    public final void create() {
        super.create();
        TreeViewer treeViewer = this.getTreeViewer();
        if (treeViewer != null) {
            // Level 2 expands the top-level nodes so their direct children are visible when the
            // dialog opens.
            treeViewer.expandToLevel(2);
        }
    }
    
	@Override
	public final boolean close() {
		// Removes the listener added in createTreeViewer before the widgets go, so later model
		// deltas no longer reach this dialog.
		PGCore.getInstance().getModel().removeChangeListener(this);
		return super.close();
	}
	
}
