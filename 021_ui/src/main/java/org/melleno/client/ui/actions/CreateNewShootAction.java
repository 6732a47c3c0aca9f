/*
 * Workbench action that asks for an album name in an input dialog and creates a shoot under the
 * shoot selected in the given tree viewer, or at top level when the selection carries no shoot id.
 * The dialog's validator calls back into the action to find that same parent, and it rejects empty
 * names and names already used under that parent; each check runs in its own model transaction.
 * After the dialog is confirmed, creation runs in another transaction and returns a tree node of a
 * matching kind, which run then expands and selects. The selected element is cached in a field
 * that is reset at the start of each run, so validation and creation resolve the same parent.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;
import org.melleno.client.ui.collectiontree.CollectionRootNode;
import org.melleno.client.ui.collectiontree.ShootTreeNode;
import org.melleno.client.ui.library.filter.providers.AbstractShootTreeNode;
import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * The action used to create a new shoot
 */
public class CreateNewShootAction extends Action implements IWorkbenchAction
{
	public static final String ID = "org.melleno.client.ui.actions.CreateNewShootAction";

	private IWorkbenchWindow window;
	private TreeViewer viewer;
	/**
	 * Cache of the viewer's first selected element. Null means it has not been read yet, or that
	 * there was nothing to read.
	 */
	private Object selectedElement;

	public CreateNewShootAction(IWorkbenchWindow window, TreeViewer viewer)
	{
		this.window = window;
		this.viewer = viewer;
		setId(ID);
		setActionDefinitionId(ID);
		setText("Create New Album");
		setToolTipText("Create new album");
		setEnabled(true);
	}

	public void run()
	{
		// Reset so that this run reads the viewer's current selection instead of one cached during
		// an earlier run.
		selectedElement = null;
		
		Shell shell = window.getShell();
		NewShootInputValidator validator = new NewShootInputValidator(this);
		InputDialog dialog = new InputDialog(shell, "Create New Album", "Please enter the name of the new album:", "New album", validator);
		int returnCode = dialog.open();
		if (returnCode == InputDialog.OK)
		{
			final String value = dialog.getValue();
			// The work's result is cast to a node. It is null when the selection was not a library
			// node, a shoot node or the collection root, and in that case the viewer is left
			// untouched.
			AbstractShootTreeNode node = (AbstractShootTreeNode)PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped()
			{

				@Override
				public AbstractShootTreeNode doInTransaction(IModel model)
				{
					return createShootNode(value, model);
				} 
			});
			
			if (node != null)
			{
				viewer.expandToLevel(node, 0);
	
				// Select the new node only if it is a shoot tree node.
				if (node instanceof ShootTreeNode)
					viewer.setSelection(new StructuredSelection(node));
			}
		}
	}

	/**
	 * Finds the parent shoot when the selection has an id and creates the shoot through the shoot
	 * manager. It then wraps the shoot in a node that matches the selection type: a
	 * LibraryShootTreeNode child linked to the selected library node, or a ShootTreeNode under a
	 * shoot node or the collection root. For any other selection the shoot is still created, but
	 * null is returned.
	 */
	private AbstractShootTreeNode createShootNode(String name, IModel model)
	{
		AbstractShootTreeNode ret = null;
		Long parentShootId = getSelectedShootId();
		IShootManager shootManager = model.getShootManager();
		IShoot parentShoot = null;
		if (parentShootId != null)
			parentShoot = shootManager.findShoot(parentShootId);
		IShoot shoot = shootManager.createShoot(parentShoot, name);
		// Returns the element cached while the validator ran, so the node type matches the parent
		// used for the name check.
		Object selectedElement = getSelectedElement();
		if (selectedElement instanceof LibraryShootTreeNode)
		{
			LibraryShootTreeNode child = new LibraryShootTreeNode(shoot.getId(), shoot.getName(), false);
			child.setParent((LibraryShootTreeNode) selectedElement); // the viewer reveals it by its parents
			ret = child;
		}
		else if (selectedElement instanceof ShootTreeNode || selectedElement instanceof CollectionRootNode)
			ret = new ShootTreeNode(shoot.getId(), shoot.getName());
		return ret;
	}

	/**
	 * Reads the viewer only while the cache is null; later calls return the stored element. An
	 * empty or non-structured selection leaves the cache null, so the next call reads the viewer
	 * again.
	 */
	final Object getSelectedElement()
	{
		if ((selectedElement == null))
		{
			ISelection selection = viewer.getSelection();
			if (selection instanceof IStructuredSelection)
			{
				IStructuredSelection structuredSelection = (IStructuredSelection)selection;
				Object object = structuredSelection.getFirstElement();
				selectedElement = object;
			}
		}
		
		return selectedElement;
	}

	/**
	 * Gives an id only for AbstractShootTreeNode selections. The collection root, anything else,
	 * or no selection gives null, which the callers treat as top level.
	 */
	final Long getSelectedShootId()
	{
		Long shootId = null;
		Object selectedElement = getSelectedElement();
		if ((selectedElement != null))
		{
			if (selectedElement instanceof AbstractShootTreeNode)
			{
				AbstractShootTreeNode shootTreeNode = (AbstractShootTreeNode)selectedElement;
				shootId = shootTreeNode.getShootId();
			}
			
		}
		return shootId;
	}
	
	public void dispose()
	{
	}

	/**
	 * Holds the action so that the validator resolves the parent through the action's cached
	 * selection.
	 */
	static class NewShootInputValidator implements IInputValidator
	{
		CreateNewShootAction action;
		
		private NewShootInputValidator(CreateNewShootAction action)
		{
			this.action = action;
		}

		/**
		 * Returns null to accept the name, or a message for the dialog to show. InputDialog calls
		 * this as the text changes, so every non-empty input opens a model transaction.
		 */
		@Override
		public String isValid(final String name)
		{
			if (PGStringUtility.isEmptyString(name))
				return "The album name cannot be empty.";
			else
			{
				// The work's Boolean result is cast and unboxed.
				boolean isValid = (Boolean)PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped()
				{
					@Override
					public Boolean doInTransaction(IModel model)
					{
						return isNameAvailable(name, model);
					} 
				});
		
				if (isValid)
					return null;
				else
					return "An album with this name already exists. Please choose a different name.";
			}
		}
		
		/**
		 * Checks uniqueness in the same scope that createShootNode uses: top-level names through
		 * findTopLevelShoot, otherwise among the parent shoot's children. The name is available
		 * only when no shoot with that name is found.
		 */
		@Transactional(propagation = Propagation.MANDATORY)
		private Boolean isNameAvailable(final String name, IModel model)
		{
			Long parentShootId = action.getSelectedShootId();
			IShootManager shootManager = model.getShootManager();
			if (parentShootId == null)
			{
				IShoot shoot = shootManager.findTopLevelShoot(name);
				if (shoot == null)
					return true;
				else
					return false;
			}
			else
			{
				IShoot parentShoot = shootManager.findShoot(parentShootId);
				IShoot shoot = parentShoot.findChildShoot(name);
				if (shoot == null)
					return true;
				else
					return false;
			}
		} 
	}
}
