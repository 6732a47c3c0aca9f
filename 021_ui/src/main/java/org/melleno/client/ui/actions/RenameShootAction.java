/*
 * Renames the album (shoot) selected in a tree viewer. run reads the current name in one model
 * transaction and shows an InputDialog whose validator checks each typed name in further
 * transactions. When the user confirms a different name, renameShoot writes it in another
 * transaction and queues a ShootRenamedModelDelta. Each transaction looks the shoot up again by
 * id, so a shoot removed in between makes that step stop without error.
 */
package org.melleno.client.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.delta.ShootRenamedModelDelta;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;
import org.melleno.client.ui.library.filter.providers.AbstractShootTreeNode;

/**
 * The action used to rename the selected shoot
 */
public class RenameShootAction extends Action implements IWorkbenchAction
{
	public static final String ID = "org.melleno.client.ui.actions.RenameShootAction";

	private IWorkbenchWindow window;
	private TreeViewer viewer;

	public RenameShootAction(IWorkbenchWindow window, TreeViewer viewer)
	{
		this.window = window;
		this.viewer = viewer;
		setId(ID);
		setActionDefinitionId(ID);
		setText("Rename Album");
		setToolTipText("Rename selected album");
		setEnabled(true);
	}

	public void run()
	{
		ISelection selection = viewer.getSelection();
		if (!(selection instanceof IStructuredSelection))
			return;
		Object selectedElement = ((IStructuredSelection)selection).getFirstElement();
		if (!(selectedElement instanceof AbstractShootTreeNode))
			return;
		// Only the id is kept, not the node or shoot, since each later step reads the model
		// afresh.
		final long shootId = ((AbstractShootTreeNode)selectedElement).getShootId().longValue();

		String currentName = PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<String>()
		{
			@Override
			public String doInTransaction(IModel model)
			{
				IShoot shoot = model.getShootManager().findShoot(shootId);
				return shoot == null ? null : shoot.getName();
			}
		});
		// Null means the shoot is gone, so no dialog is shown.
		if (currentName == null)
			return;

		InputDialog dialog = new InputDialog(window.getShell(), "Rename Album", "Please enter the new name of the album:", currentName, new RenameShootInputValidator(shootId));
		// An unchanged name, such as OK on the prefilled text, does nothing, so no delta is
		// queued.
		if (dialog.open() == InputDialog.OK && !currentName.equals(dialog.getValue()))
		{
			renameShoot(shootId, dialog.getValue());
		}
	}

	private static void renameShoot(final long shootId, final String name)
	{
		PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid()
		{
			@Override
			public void doInTransaction(IModel model)
			{
				IShoot shoot = model.getShootManager().findShoot(shootId);
				if (shoot == null)
					return;
				shoot.setName(name);
				// Queued in the same transaction as the name change, so the rename and its notice
				// go together.
				model.addPendingModelDelta(new ShootRenamedModelDelta(shootId));
			}
		});
	}

	public void dispose()
	{
	}

	/**
	 * The InputDialog calls isValid as the text is edited, running a model transaction each time;
	 * it returns null for a valid name and otherwise the message to show.
	 */
	static class RenameShootInputValidator implements IInputValidator
	{
		private final long shootId;

		RenameShootInputValidator(long shootId)
		{
			this.shootId = shootId;
		}

		@Override
		public String isValid(final String name)
		{
			// Empty input is rejected before any model access.
			if (PGStringUtility.isEmptyString(name))
				return "The album name cannot be empty.";

			boolean isValid = PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkTyped<Boolean>()
			{
				@Override
				public Boolean doInTransaction(IModel model)
				{
					// Another album of the same parent must not have the name already.
					IShootManager shootManager = model.getShootManager();
					IShoot parentShoot = shootManager.findShoot(shootId).getParent();
					IShoot shoot;
					if (parentShoot == null)
						shoot = shootManager.findTopLevelShoot(name);
					else
						shoot = parentShoot.findChildShoot(name);
					// A match that is the shoot itself counts as valid, so keeping the current
					// name passes; for example, renaming shoot 7 to a name held only by shoot 7 is
					// accepted.
					return shoot == null || shoot.getId() == shootId;
				}
			});

			if (isValid)
				return null;
			else
				return "An album with this name already exists. Please choose a different name.";
		}
	}
}
