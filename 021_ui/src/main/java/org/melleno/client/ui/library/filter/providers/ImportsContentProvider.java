/*
 * Builds the import nodes of the navigation tree from the model's import manager, one node per
 * import, in the order listImports returns them. The read runs inside a model transaction and the
 * result is returned from it; the input element is not used, and nothing is cached, so each call
 * reads the model again.
 */
package org.melleno.client.ui.library.filter.providers;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.imp0rt.IImport;

/**
 * Provides the imports of the library navigation tree, newest first, as read from the model.
 */
public class ImportsContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		return PGCore.getInstance().getModel().doInTransaction(
			new ITransactionalWorkTyped<LibraryImportTreeNode[]>() {
				public LibraryImportTreeNode[] doInTransaction(IModel model) {
					IImport[] imports = model.getImportManager().listImports();
					LibraryImportTreeNode[] nodes = new LibraryImportTreeNode[imports.length];
					for (int i = 0; i < imports.length; i++) {
						// Each node keeps only the import's id and date; the id alone decides node
						// equality.
						nodes[i] = new LibraryImportTreeNode(imports[i].getId(), imports[i].getDate());
					}
					return nodes;
				}
			});
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	@Override
	public void dispose() {
	}
}
