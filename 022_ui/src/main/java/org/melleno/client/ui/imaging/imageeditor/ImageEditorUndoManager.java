/*
 * Keeps a linear undo/redo chain of image specs, each paired with the pane geometry before and
 * after its edit, with index marking the current node. setInitialState must be called first to
 * seed node 0, since the other methods read the chain through index. dodo drops any redo tail and
 * appends a node; undo and redo move index and pass an image and geometry to the controller's
 * applyUndoRedo unless the controller vetoes. dodo, undo and redo then notify registered chain
 * listeners.
 */
package org.melleno.client.ui.imaging.imageeditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.ui.infrastructure.imagepane.ImagePaneGeometry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageEditorUndoManager {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private final ImageEditorController controller;
    @SuppressWarnings("unused")
    private IImageHandle imageHandle;
    /**
     * Chain of UndoNode entries; nodes before index can be undone and nodes after it can be
     * redone.
     */
    private List nodes = new ArrayList();
    private int index;


    /**
     * Synchronized so listeners can be added or removed from other threads; notification iterates
     * over an array copy instead.
     */
    private List listeners = Collections.synchronizedList(new ArrayList());

    public ImageEditorUndoManager(ImageEditorController controller,
            IImageHandle imageHandle) {
        this.controller = controller;
    }

    public void setInitialState(IImageSpec imageSpec,
            ImagePaneGeometry.State geometryState) {
        // The seed node uses one geometry for both before and after and has no message, so it
        // never adds a suffix to an undo text.
        nodes.add(new ImageEditorUndoManager$UndoNode(imageSpec, geometryState, geometryState, null));
        index = 0;
    }

    /**
     * @return true if there is anything to undo
     */
    public boolean canUndo() {
        boolean result = index > 0;
        return result;
    }

    /**
     * @return true if there is anything to redo
     */
    public boolean canRedo() {
        // With nodes [A, B, C] and index 1 this is true; at index 2, or before any node exists (0
        // < -1), it is false.
        boolean result = index < nodes.size() - 1;
        return result;
    }

    /**
     * Pushes the new image and geometry onto the undo chain.
     */
    public void dodo(IImageSpec newImageSpec,
            ImagePaneGeometry.State oldState, ImagePaneGeometry.State newState, String message) {
        // With nodes [A, B, C] and index 0 the redo tail [B, C] is cleared, then the new node D
        // gives [A, D] with index 1.
        if (canRedo()) {
            nodes.subList(index + 1, nodes.size()).clear();
        }
        nodes.add(new ImageEditorUndoManager$UndoNode(newImageSpec, oldState, newState, message));
        index++;
        notifyListeners();
    }

    public void undo() {
        if (!canUndo())
            return;

        // A veto returns silently, leaving index and listeners untouched.
        if (controller.isUndoRedoVetoed())
            return;

        logger.debug("Undo");

        // When sending the undo notification, the state we want to restore is
        //  the geometry state we saved when this node was applied
        //
        ImageEditorUndoManager$UndoNode nodeToUndo = (ImageEditorUndoManager$UndoNode) nodes.get(index);
        // Undo restores the image of the node returned to but the geometry saved before the node
        // being left; from index 2 it uses node 1's image and node 2's before-geometry.
        ImagePaneGeometry.State done = nodeToUndo.getGeometryStateBefore();
        index--;

        // We're moving back to the state that was current when this node was
        //  applied
        //
        ImageEditorUndoManager$UndoNode refReturnedToNode = (ImageEditorUndoManager$UndoNode) nodes.get(index);
        IImageSpec oldImage = refReturnedToNode.getImageSpec();
        String message = "Undo";
        // A node message "Crop" yields "Undo: Crop"; a null message leaves plain "Undo".
        if (nodeToUndo.getMessage() != null) {
            message = message + ": ";
            message = message + nodeToUndo.getMessage();
        }

        controller.applyUndoRedo(oldImage, done, message);

        notifyListeners();
    }

    public void redo() {
        if (!canRedo())
            return;

        if (controller.isUndoRedoVetoed())
            return;

        logger.debug("Redo");

        // Redo advances first, then applies that node's own image and its after-geometry,
        // mirroring undo.
        index++;
        ImageEditorUndoManager$UndoNode nodeToRedo = (ImageEditorUndoManager$UndoNode) nodes.get(index);
        IImageSpec redone = nodeToRedo.getImageSpec();
        ImagePaneGeometry.State state = nodeToRedo.getGeometryStateAfter();
        String message = "Redo";
        if (nodeToRedo.getMessage() != null) {
            message = message + ": ";
            message = message + nodeToRedo.getMessage();
        }

        controller.applyUndoRedo(redone, state, message);

        notifyListeners();
    }

    public void addListener(IImageEditorUndoChainListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IImageEditorUndoChainListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        // Copying to an array lets a listener add or remove listeners while being notified, and
        // the catch keeps one failing listener from stopping the rest.
        IImageEditorUndoChainListener[] list = (IImageEditorUndoChainListener[]) listeners.toArray(new IImageEditorUndoChainListener[listeners.size()]);
        for (int i = 0; i < list.length; i++) {
            IImageEditorUndoChainListener listener = list[i];
            try {
                listener.onUndoChainChange();
            } catch (Exception e) {
                logger.error("Exception while notifying undo listener [" + listener + "]", e);
            }
        }
    }
}
