package org.melleno.client.ui.imaging.imageeditor.crop.handles;

import org.melleno.client.core.imaging.IImageSpec;
import org.melleno.client.core.imaging.ImageSpecEditor;
import org.melleno.client.service.imaging.RectangleBounds;
import org.melleno.client.ui.imaging.imageeditor.editmode.AbstractEditModeHandler;

/**
 * The handler of the crop and level mode. The whole image is shown while cropping, the
 * selection drawn over it; the working spec carries the selection as its crop, which is
 * committed when the mode completes and dropped when it is cancelled.
 */
public final class CropEditorController extends AbstractEditModeHandler {

	CropEditorController(CropLevelMode mode) {
		super(mode);
	}

	private CropLevelMode getMode() {
		return (CropLevelMode) editMode;
	}

	/**
	 * @return the working spec without its crop: the image the selection is drawn on
	 */
	@Override
	public IImageSpec getCurrentSpec() {
		return new ImageSpecEditor(getWorkingImageSpec()).removeCrop();
	}

	/**
	 * Takes the crop of the spec as the selection and fits the pane to the uncropped image.
	 */
	@Override
	public IImageSpec adaptToImageSpec(IImageSpec spec) {
		getMode().applySpec(spec);
		super.adaptToImageSpec(new ImageSpecEditor(spec).removeCrop());
		return spec;
	}

	@Override
	public void onActivate() {
		super.adaptToImageSpec(getCurrentSpec());
	}

	@Override
	public boolean isBusy() {
		return getMode().isBusy();
	}

	/**
	 * Crops the working spec to the selection, or removes its crop when there is no selection.
	 * The selection becomes the crop as the spec holds it (kept inside the image).
	 */
	public void selectionChanged() {
		RectangleBounds selection = getMode().getSelection();
		ImageSpecEditor editor = new ImageSpecEditor(getWorkingImageSpec());
		IImageSpec spec = selection == null ? editor.removeCrop() : editor.crop(selection.toCanonical());
		getMode().setSelection(spec.getCropBounds());
		updateWorkingSpec(spec);
		repaintControls();
	}

	/**
	 * Repaints the selection.
	 */
	public void refresh() {
		repaintControls();
	}

	/**
	 * Commits the crop and leaves the mode.
	 */
	public void apply() {
		IImageSpec spec = getWorkingSpec();
		if (!spec.equals(getCommittedImageSpec())) {
			commitSpec(spec, "Crop / Level");
		}
		requestComplete();
	}

	/**
	 * Drops the selection and leaves the mode with the image as it was.
	 */
	public void cancel() {
		getMode().resetHandleState();
		updateWorkingSpec(getCommittedImageSpec());
		requestCancel();
	}
}
