/*
 * Decides where drags may land on the navigation tree and forwards completed drops to the owning
 * LibraryNavTreeDnD. dragOver reads the selection held by the local selection transfer and grants
 * a move only for allowed pairs. These are thumbnail photos onto a shoot node, or a tree selection
 * headed by a shoot node onto the collections root or onto a shoot it is not an ancestor of. drop
 * then routes photo selections to the photo handler and tree selections to the album handler.
 */
package org.melleno.client.ui.library.filter;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.TreeItem;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.melleno.client.ui.library.filter.providers.LibraryNavTreeNode;
import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;

/**
   * A drop listener for LibraryNavTree. It adds photos to albums when dropped
   * on an Album/Shoot node, and moves albums.
   *
   */
  class LibraryNavTreeDnD$NavTreeDropTargetListener extends DropTargetAdapter {

    private LibraryNavTreeDnD dnd;

    LibraryNavTreeDnD$NavTreeDropTargetListener(LibraryNavTreeDnD dnd) {
      this.dnd = dnd;
    }
    
    @Override
    public void dragOver(DropTargetEvent event) {
      // Starting from DROP_NONE makes every early return below a refusal, so only the branches
      // that set DROP_MOVE accept the drop.
      event.detail = DND.DROP_NONE;
      // Move is the only operation this listener grants, so a drag that does not offer it is
      // refused.
      if ((event.operations & DND.DROP_MOVE) == 0) {
        return;
      }
      
      LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();
      ISelection selection = transfer.getSelection();
      if (selection == null || selection.isEmpty()) {
        return;
      }
      
      // Drops over empty tree space, where event.item is not a tree item, are refused here.
      if (!(event.item instanceof TreeItem)) {
        return;
      }
      TreeItem tree = (TreeItem) event.item;
      Object dropElem = tree.getData();
      
      if (selection instanceof IThumbnailPartSelection) {
        if (dropElem instanceof LibraryShootTreeNode) {
          event.detail = DND.DROP_MOVE;
          return;
        }
      } else if (selection instanceof ITreeSelection) {
        if (((ITreeSelection)selection).getFirstElement() instanceof LibraryShootTreeNode) {
          
          if (dropElem instanceof LibraryShootTreeNode) {
            // Re-parenting is not allowed onto a descendant of the first dragged node.
            LibraryShootTreeNode firstSelected = (LibraryShootTreeNode) ((ITreeSelection) selection).getFirstElement();
            if (!firstSelected.isAncestorOf((LibraryShootTreeNode) dropElem)) {
              event.detail = DND.DROP_MOVE;
              return;
            }
          } else if (dropElem == LibraryNavTreeNode.COLLECTIONS) {
            event.detail = DND.DROP_MOVE;
            return;
          }
        }
      } else {
        return;
      }
    }

    @Override
    public void drop(DropTargetEvent event) {
      // Any exception thrown by the handlers is caught and only logged at debug level, so it never
      // propagates into the SWT event handling.
      try {
        TransferData[] dataTypes = event.dataTypes;
        // Each offered data type that the local selection transfer supports leads to a handler
        // call with the same shared selection.
        for (TransferData data : dataTypes) {
          if (!LocalSelectionTransfer.getTransfer().isSupportedType(data)) {
            continue;
          }

          ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
          if (selection == null || selection.isEmpty()) {
            continue;
          }
          
          if (selection instanceof IThumbnailPartSelection) {
            dnd.handlePhotoDrop(event, selection);
          } else if (selection instanceof ITreeSelection) {
            dnd.handleAlbumDrop(event, selection);
          }
        }
      } catch (Exception e) {
        // Log and swallow any failure during the drop.
        dnd.log.debug("Unexpected exception happened while handling drag-and-drop to Albums. Cause is: " + e);
      }
    }
  }
