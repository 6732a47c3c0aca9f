package org.melleno.client.ui.infrastructure.thumbnailpart.selection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.melleno.client.model.image.handle.IImageHandle;

/**
 * An unchangeable thumbnail part selection. Two selections are equal when
 * they have the same active image and the same selected images.
 */
public class ThumbnailPartSelection implements IThumbnailPartSelection {

	private final IImageHandle active;

	private final Set<IImageHandle> selected;

	/**
	 * Creates an empty selection without active image.
	 */
	public ThumbnailPartSelection() {
		this(null, new IImageHandle[0]);
	}

	/**
	 * @param active
	 *            the active image, may be null
	 * @param selected
	 *            the selected images, in the order they are to be returned
	 */
	public ThumbnailPartSelection(IImageHandle active, IImageHandle[] selected) {
		this.active = active;
		this.selected = new LinkedHashSet<IImageHandle>(Arrays.asList(selected));
	}

	public IImageHandle getActive() {
		return this.active;
	}

	public boolean isActive(IImageHandle imageHandle) {
		return this.active != null && this.active.equals(imageHandle);
	}

	public boolean isSelected(IImageHandle imageHandle) {
		return this.selected.contains(imageHandle);
	}

	public boolean isEmpty() {
		return this.selected.isEmpty();
	}

	public int size() {
		return this.selected.size();
	}

	public Object[] toArray() {
		return toArrayTyped();
	}

	public IImageHandle[] toArrayTyped() {
		return this.selected.toArray(new IImageHandle[this.selected.size()]);
	}

	public List<IImageHandle> toList() {
		return new ArrayList<IImageHandle>(this.selected);
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof ThumbnailPartSelection)) {
			return false;
		}
		ThumbnailPartSelection other = (ThumbnailPartSelection) object;
		return (this.active == null ? other.active == null : this.active.equals(other.active))
			&& this.selected.equals(other.selected);
	}

	@Override
	public int hashCode() {
		return (this.active == null ? 0 : this.active.hashCode()) * 31 + this.selected.hashCode();
	}

	@Override
	public String toString() {
		return "ThumbnailPartSelection[active=" + this.active + ", selected=" + this.selected + "]";
	}
}
