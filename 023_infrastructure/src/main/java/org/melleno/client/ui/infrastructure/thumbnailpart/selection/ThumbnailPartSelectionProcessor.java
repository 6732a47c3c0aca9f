package org.melleno.client.ui.infrastructure.thumbnailpart.selection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.melleno.client.common.PGAssert;
import org.melleno.client.model.content.IGalleryContentProvider;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Computes the selection that results from a mouse or keyboard action on a
 * thumbnail part, against the order of the images in the gallery content
 * provider. Selections are never changed; each method returns a new one.
 * <p>
 * A range (SHIFT) reaches from the anchor to the new active image. The anchor
 * is the far end of the selected run that the active image ends, or the active
 * image itself.
 */
public class ThumbnailPartSelectionProcessor {

	private IGalleryContentProvider contentProvider;

	public ThumbnailPartSelectionProcessor(IGalleryContentProvider contentProvider) {
		PGAssert.assertNotNullParameter("contentProvider", contentProvider);
		this.contentProvider = contentProvider;
	}

	// ================================================================================
	//
	// Mouse.
	//
	// ================================================================================

	/**
	 * A plain click: only the clicked image is selected and active.
	 */
	public IThumbnailPartSelection processClickIgnoreCurrentSelection(IThumbnailPartSelection selection,
			IImageHandle imageHandle) {
		return new ThumbnailPartSelection(imageHandle, new IImageHandle[] { imageHandle });
	}

	/**
	 * A click that keeps the selection when it hits a selected image (so that a
	 * selection can be dragged or get a context menu); the clicked image becomes
	 * active. A click on an unselected image selects only that one.
	 */
	public IThumbnailPartSelection processClickWithCurrentSelection(IThumbnailPartSelection selection,
			IImageHandle imageHandle) {
		if (selection.isSelected(imageHandle)) {
			return new ThumbnailPartSelection(imageHandle, selection.toArrayTyped());
		}
		return processClickIgnoreCurrentSelection(selection, imageHandle);
	}

	/**
	 * CTRL-click: toggles the clicked image in the selection and makes it
	 * active.
	 */
	public IThumbnailPartSelection processCtrlClick(IThumbnailPartSelection selection, IImageHandle imageHandle) {
		List<IImageHandle> selected = selection.toList();
		if (!selected.remove(imageHandle)) {
			selected.add(imageHandle);
		}
		return new ThumbnailPartSelection(imageHandle, selected.toArray(new IImageHandle[selected.size()]));
	}

	/**
	 * SHIFT-click: selects the range from the anchor to the clicked image, which
	 * becomes active.
	 */
	public IThumbnailPartSelection processShiftClick(IThumbnailPartSelection selection, IImageHandle imageHandle) {
		int index = contentProvider.getImageIndex(imageHandle);
		if (index < 0 || getActiveIndex(selection) < 0) {
			return processClickIgnoreCurrentSelection(selection, imageHandle);
		}
		return createRange(getAnchorIndex(selection), index);
	}

	// ================================================================================
	//
	// Keyboard.
	//
	// ================================================================================

	public IThumbnailPartSelection processLeftArrow(IThumbnailPartSelection selection) {
		return moveTo(selection, Math.max(0, getActiveIndex(selection) - 1), false);
	}

	public IThumbnailPartSelection processShiftLeftArrow(IThumbnailPartSelection selection) {
		return moveTo(selection, Math.max(0, getActiveIndex(selection) - 1), true);
	}

	public IThumbnailPartSelection processRightArrow(IThumbnailPartSelection selection) {
		return moveTo(selection, Math.min(getLastIndex(), getActiveIndex(selection) + 1), false);
	}

	public IThumbnailPartSelection processShiftRightArrow(IThumbnailPartSelection selection) {
		return moveTo(selection, Math.min(getLastIndex(), getActiveIndex(selection) + 1), true);
	}

	public IThumbnailPartSelection processUpArrow(IThumbnailPartSelection selection, int numColumns) {
		return moveTo(selection, getIndexUp(selection, numColumns), false);
	}

	public IThumbnailPartSelection processShiftUpArrow(IThumbnailPartSelection selection, int numColumns) {
		return moveTo(selection, getIndexUp(selection, numColumns), true);
	}

	public IThumbnailPartSelection processDownArrow(IThumbnailPartSelection selection, int numColumns) {
		return moveTo(selection, getIndexDown(selection, numColumns), false);
	}

	public IThumbnailPartSelection processShiftDownArrow(IThumbnailPartSelection selection, int numColumns) {
		return moveTo(selection, getIndexDown(selection, numColumns), true);
	}

	public IThumbnailPartSelection processHome(IThumbnailPartSelection selection) {
		return moveTo(selection, 0, false);
	}

	public IThumbnailPartSelection processShiftHome(IThumbnailPartSelection selection) {
		return moveTo(selection, 0, true);
	}

	public IThumbnailPartSelection processEnd(IThumbnailPartSelection selection) {
		return moveTo(selection, getLastIndex(), false);
	}

	public IThumbnailPartSelection processShiftEnd(IThumbnailPartSelection selection) {
		return moveTo(selection, getLastIndex(), true);
	}

	// ================================================================================
	//
	// Whole selection.
	//
	// ================================================================================

	/**
	 * Selects all images; the active image stays, or the first image becomes
	 * active.
	 */
	public IThumbnailPartSelection processSelectAll(IThumbnailPartSelection selection) {
		IImageHandle[] imageHandles = contentProvider.getImageHandles();
		IImageHandle active = selection.getActive();
		if (getActiveIndex(selection) < 0) {
			active = imageHandles.length > 0 ? imageHandles[0] : null;
		}
		return new ThumbnailPartSelection(active, imageHandles);
	}

	/**
	 * Deselects all images; the active image stays.
	 */
	public IThumbnailPartSelection processSelectNone(IThumbnailPartSelection selection) {
		return new ThumbnailPartSelection(selection.getActive(), new IImageHandle[0]);
	}

	public IThumbnailPartSelection processImageRemoved(IThumbnailPartSelection selection, IImageHandle imageHandle) {
		return processImagesRemoved(selection, new IImageHandle[] { imageHandle });
	}

	/**
	 * Drops the removed images from the selection. If the active image was
	 * removed, the first remaining selected image becomes active.
	 */
	public IThumbnailPartSelection processImagesRemoved(IThumbnailPartSelection selection, IImageHandle[] imageHandles) {
		List<IImageHandle> removed = Arrays.asList(imageHandles);
		List<IImageHandle> selected = selection.toList();
		selected.removeAll(removed);

		IImageHandle active = selection.getActive();
		if (active != null && removed.contains(active)) {
			active = selected.isEmpty() ? null : selected.get(0);
		}
		return new ThumbnailPartSelection(active, selected.toArray(new IImageHandle[selected.size()]));
	}

	// ================================================================================
	//
	// Implementation.
	//
	// ================================================================================

	/**
	 * Makes the image at the index active and selects it alone or, when
	 * extending, the range from the anchor to it. Without an active image the
	 * first image is the target; without images nothing changes.
	 */
	private IThumbnailPartSelection moveTo(IThumbnailPartSelection selection, int index, boolean extend) {
		if (contentProvider.getNumImages() == 0) {
			return selection;
		}
		if (getActiveIndex(selection) < 0) {
			index = 0;
		}
		int anchorIndex = extend ? getAnchorIndex(selection) : index;
		if (anchorIndex < 0) {
			anchorIndex = index;
		}
		return createRange(anchorIndex, index);
	}

	private int getIndexUp(IThumbnailPartSelection selection, int numColumns) {
		int activeIndex = getActiveIndex(selection);
		return activeIndex - numColumns >= 0 ? activeIndex - numColumns : activeIndex;
	}

	private int getIndexDown(IThumbnailPartSelection selection, int numColumns) {
		int activeIndex = getActiveIndex(selection);
		return activeIndex + numColumns <= getLastIndex() ? activeIndex + numColumns : activeIndex;
	}

	private int getLastIndex() {
		return contentProvider.getNumImages() - 1;
	}

	/**
	 * @return the content index of the active image, or -1 if there is none or
	 *         it is not in the content.
	 */
	private int getActiveIndex(IThumbnailPartSelection selection) {
		IImageHandle active = selection.getActive();
		if (active == null) {
			return -1;
		}
		return contentProvider.getImageIndex(active);
	}

	/**
	 * @return the index a SHIFT range starts from: the other end of the selected
	 *         run that the active image ends, else the active image's index.
	 */
	private int getAnchorIndex(IThumbnailPartSelection selection) {
		int activeIndex = getActiveIndex(selection);
		if (activeIndex < 0 || !selection.isSelected(selection.getActive())) {
			return activeIndex;
		}
		int low = activeIndex;
		while (low > 0 && selection.isSelected(contentProvider.getImageHandle(low - 1))) {
			low--;
		}
		int high = activeIndex;
		while (high < getLastIndex() && selection.isSelected(contentProvider.getImageHandle(high + 1))) {
			high++;
		}
		if (activeIndex == high) {
			return low;
		}
		if (activeIndex == low) {
			return high;
		}
		return activeIndex;
	}

	/**
	 * @return the selection of the images from anchorIndex to activeIndex (both
	 *         included, in content order) with the image at activeIndex active.
	 */
	private IThumbnailPartSelection createRange(int anchorIndex, int activeIndex) {
		List<IImageHandle> selected = new ArrayList<IImageHandle>();
		for (int i = Math.min(anchorIndex, activeIndex); i <= Math.max(anchorIndex, activeIndex); i++) {
			selected.add(contentProvider.getImageHandle(i));
		}
		return new ThumbnailPartSelection(contentProvider.getImageHandle(activeIndex),
			selected.toArray(new IImageHandle[selected.size()]));
	}
}
