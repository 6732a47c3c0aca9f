/*
 * Lets shoot nodes be dragged out of the navigation tree by publishing the tree viewer's current
 * selection through the local selection transfer. dragStart decides whether a drag may begin and
 * stores the selection. dragSetData hands the same selection to the drop side as event data, but
 * only when the requested type is the local selection transfer.
 */
package org.melleno.client.ui.library.filter;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;

class LibraryNavTreeDnD$NavTreeDragSourceListener implements DragSourceListener {

    private LibraryNavTreeDnD dnd;

    LibraryNavTreeDnD$NavTreeDragSourceListener(LibraryNavTreeDnD dnd) {
      this.dnd = dnd;
    }

    @Override
    public void dragFinished(DragSourceEvent event) {
      // Nothing to clean up after the drag.
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
      if (LocalSelectionTransfer.getTransfer().isSupportedType(event.dataType)) {
        ITreeSelection dragData = (ITreeSelection) dnd.treeViewer.getSelection();
        LocalSelectionTransfer.getTransfer().setSelection(dragData);
        event.data = dragData;
      }
    }

    @Override
    public void dragStart(DragSourceEvent event) {
      // Only album tree nodes can be dragged
      ITreeSelection selection = (ITreeSelection) dnd.treeViewer.getSelection();
      // Only the first selected element decides whether the drag starts. Clearing the transfer on
      // refusal means the drop listener later finds a null selection and does nothing.
      if (selection.getFirstElement() instanceof LibraryShootTreeNode) {
        event.doit = true;
        ITreeSelection dragData = (ITreeSelection) dnd.treeViewer.getSelection();
        LocalSelectionTransfer.getTransfer().setSelection(dragData);
      } else {
        event.doit = false;
        LocalSelectionTransfer.getTransfer().setSelection(null);
      }
    }
  }
