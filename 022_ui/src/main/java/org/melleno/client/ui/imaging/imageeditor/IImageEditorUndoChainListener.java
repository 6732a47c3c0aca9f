package org.melleno.client.ui.imaging.imageeditor;

public interface IImageEditorUndoChainListener {

	/**
	 * A UndoRedo change has occurred; UIs that update can query the undoredo manager for
	 * the updates.
	 */
	void onUndoChainChange();
}
