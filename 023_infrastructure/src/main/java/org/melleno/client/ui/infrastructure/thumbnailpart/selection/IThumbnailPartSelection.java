package org.melleno.client.ui.infrastructure.thumbnailpart.selection;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * The selection of a thumbnail part: the selected images and the active
 * image, i.e. the one keyboard navigation starts from. The active image need
 * not be selected (e.g. after it was toggled off with CTRL-click).
 */
public interface IThumbnailPartSelection extends ISelection {

	/**
	 * @return the active image, or null if there is none.
	 */
	IImageHandle getActive();

	boolean isActive(IImageHandle imageHandle);

	boolean isSelected(IImageHandle imageHandle);

	/**
	 * @return the number of selected images.
	 */
	int size();

	/**
	 * @return the selected images; the array is an {@link IImageHandle}[].
	 */
	Object[] toArray();

	/**
	 * @return the selected images.
	 */
	IImageHandle[] toArrayTyped();

	/**
	 * @return the selected images as a list.
	 */
	List<IImageHandle> toList();
}
