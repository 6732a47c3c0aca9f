/*
 * Wires drag-and-drop onto a JFace tree viewer of shoots and turns drops into background jobs.
 * init must be called after construction to attach a drag source and a drop target, both using the
 * local selection transfer. The two listener classes call back into this object through its
 * package-visible fields and handler methods. Photo drops schedule a job that adds the images to
 * the target shoot. Shoot drops schedule a job that moves the selected shoots under the target or
 * to the top level, and a failed move is reported in a notification popup.
 */
package org.melleno.client.ui.library.filter;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.TreeItem;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.jobs.AddImagesToShootJob;
import org.melleno.client.jobs.MoveShootsJob;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.thumbnailpart.selection.IThumbnailPartSelection;
import org.melleno.client.ui.library.filter.providers.LibraryShootTreeNode;
import org.melleno.client.ui.notification.NotificationPopupHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryNavTreeDnD {
  /**
   * Package-visible so the drop listener can log drop failures it swallows.
   */
  Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Shared with both listeners, which read its selection as the dragged data.
   */
  TreeViewer treeViewer;
  NotificationPopupHelper notificationHelper;
  
  public LibraryNavTreeDnD(TreeViewer treeViewer) {
    this.treeViewer = treeViewer;
    
    notificationHelper = new NotificationPopupHelper();
    // Error popups shown by showMoveError use this close delay.
    notificationHelper.setEffectiveDelayClose(5000);
  }

  /**
   * Initialize all drag and drop for this instance.
   */
  public void init() {
    int dragType = DND.DROP_MOVE;

    Transfer[] types = new Transfer[] { LocalSelectionTransfer.getTransfer() };
    // The tree offers only moves as a drag source, while the drop target below also accepts
    // default and copy requests. dragOver still narrows any accepted drop to a move.
    DragSource treeViewerSource = new DragSource(treeViewer.getTree(), dragType);
    treeViewerSource.setTransfer(types);
    treeViewerSource.addDragListener(new LibraryNavTreeDnD$NavTreeDragSourceListener(this));

    DropTarget treeDropTarget = new DropTarget(treeViewer.getTree(), DND.DROP_MOVE | DND.DROP_DEFAULT | DND.DROP_COPY);
    treeDropTarget.setTransfer(new Transfer[] { LocalSelectionTransfer.getTransfer() });
    treeDropTarget.addDropListener(new LibraryNavTreeDnD$NavTreeDropTargetListener(this));
  }
  
  void handlePhotoDrop(DropTargetEvent event, final ISelection selection) {
    // User wants to add some photos to an existing Album / Shoot
    // Collect photo handles into array
    IThumbnailPartSelection draggedOnPhotos = (IThumbnailPartSelection) selection;
    if (draggedOnPhotos.isEmpty()) {
      return;
    }
    IImageHandle[] dropToPhotos = draggedOnPhotos.toArrayTyped();

    // Get Album Id
    long dropToShootId = getDropShootId(event);
    // getDropShootId returns -1 when the pointer is not over a shoot node, so such photo drops
    // schedule nothing.
    if (dropToShootId > -1 && dropToPhotos != null && dropToPhotos.length > 0) {
      log.debug("Moving " + dropToPhotos.length + " photos to Album with id = " + dropToShootId);
      AddImagesToShootJob addToShootJob = new AddImagesToShootJob(dropToShootId, dropToPhotos);
      addToShootJob.scheduleWithTracking();
    }
  }

  void handleAlbumDrop(DropTargetEvent event, final ISelection selection) {
    // User wants to move albums to an existing Album / Shoot or to the top level
    // Collect album ids into a set
    ITreeSelection draggedOnTreeNodes = (ITreeSelection) selection;
    if (draggedOnTreeNodes.isEmpty()) {
      return;
    }

    // The dragged shoots are read again from the viewer's selection, not from the transferred one.
    // A selected element that is not a shoot node throws ClassCastException, which drop catches
    // and logs.
    ITreeSelection itemsToCopySelection = (ITreeSelection) treeViewer.getSelection();
    // A LinkedHashSet keeps the selection order and collapses duplicate ids.
    Set itemsToCopy = new LinkedHashSet();
    for (Iterator iterator = itemsToCopySelection.iterator(); iterator.hasNext();) {
      LibraryShootTreeNode dragFromNode = (LibraryShootTreeNode) iterator.next();
      long dragFromShootId = dragFromNode.getShootId();
      itemsToCopy.add(dragFromShootId);
    }

    long dropToShootId = getDropShootId(event);
    // Dropping a shoot onto itself is ignored. For example, dragging shoots 4 and 9 onto shoot 9
    // schedules no job.
    if (itemsToCopy.contains(dropToShootId)) {
      return;
    }

    if (itemsToCopy != null && itemsToCopy.size() > 0) {
      // A target id of -1 means the drop did not land on a shoot node, such as the collections
      // root that dragOver accepts. The job receives -1, and the log treats this as a move to the
      // top level.
      if (dropToShootId > -1) {
        log.debug("Moving " + itemsToCopy.size() + " albums to Album with id = " + dropToShootId);
      } else {
        log.debug("Moving " + itemsToCopy.size() + " albums to top level.");
      }

      MoveShootsJob moveToShootJob = new MoveShootsJob(dropToShootId, itemsToCopy);
      moveToShootJob.scheduleWithTracking();
      // done runs when the job finishes, whatever its outcome, so showMoveError checks the result
      // itself.
      moveToShootJob.addJobChangeListener(new JobChangeAdapter() {
        @Override
        public void done(IJobChangeEvent event) {
          showMoveError(moveToShootJob);
        }
      });
    }
  }

  /**
   * Called when the album move job is done.
   * Shows an error popup if the move failed.
   * 
   * @param moveToShootJob the finished move job
   */
  private void showMoveError(MoveShootsJob moveToShootJob) {
    IStatus operationStatus = moveToShootJob.getResult();
    // Any severity other than OK produces the popup, including warnings and cancellation. The
    // job's own message replaces the generic text when it is non-empty.
    if (operationStatus.getSeverity() != IStatus.OK) {
      String message = "Cannot move album because errors occured.";
      if (PGStringUtility.isNonEmptyString(operationStatus.getMessage())) {
        message = operationStatus.getMessage();
      }
      notificationHelper.simpleNotificationPopup("Error Moving Album", message);
    }
  }
  
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private Set getSelectedShootIds() {
    ITreeSelection itemsToCopySelection = (ITreeSelection) treeViewer.getSelection();
    Set itemsToCopy = new LinkedHashSet();
    for (Iterator iterator = itemsToCopySelection.iterator(); iterator.hasNext();) {
      LibraryShootTreeNode dragFromNode = (LibraryShootTreeNode) iterator.next();
      long dragFromShootId = dragFromNode.getShootId();
      itemsToCopy.add(dragFromShootId);
    }
    return itemsToCopy;
  }
  
  /**
   * Returns the shoot id of the tree node under the drop point. It returns -1 when the event has
   * no tree item or the item's data is not a shoot node, such as the collections root.
   */
  private static long getDropShootId(DropTargetEvent event) {
    long dropToShootId = -1;
    if (event.item == null || !(event.item instanceof TreeItem)) {
      return -1;
    }

    TreeItem dropItem = (TreeItem) event.item;
    Object targetObj = dropItem.getData();
    if (targetObj != null && targetObj instanceof LibraryShootTreeNode) {
      dropToShootId = ((LibraryShootTreeNode) targetObj).getShootId();
    }
    return dropToShootId;
  }
}
