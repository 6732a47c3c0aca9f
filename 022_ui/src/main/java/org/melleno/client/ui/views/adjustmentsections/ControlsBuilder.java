/*
 * Drives the crop/rotate toolbar by reading and writing the CropRotateSection fields it shares
 * with it: the toggles, the rotate buttons, the map from mode to sub-section, and the sub-section
 * layout. It enables or disables the tool buttons, keeps the mode toggles mutually exclusive, and
 * swaps which editor sub-section is visible before laying out the surrounding accordion again.
 * Toggle listeners call toggleMode, rotate listeners call the static rotate helpers, and both
 * paths end at the ImageEditorController singleton. Static helpers also draw brush cursor and
 * preview images that are 2n+1 pixels square, with two circles and a crosshair.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.melleno.client.PGRuntime;
import org.melleno.client.ui.imaging.imageeditor.ImageEditorController;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;
import org.melleno.client.ui.infrastructure.widgets.ToggleButtonWidget;
import org.melleno.client.ui.infrastructure.widgets.accordion.AccordionWidget;
import org.melleno.client.ui.infrastructure.widgets.accordion.AccordionWidgetSection;
import org.melleno.client.ui.views.AbstractImageEditorViewSection;

/******************************************************************************
 *                                                                            *
 * ControlsBuilder                                                            *
 *                                                                            *
 ******************************************************************************/

public class ControlsBuilder {
	// ===============================================================
	// Internal Data
	// ===============================================================

	CropRotateSection toolbarView;

	// ===============================================================
	// Constructors
	// ===============================================================

	public ControlsBuilder(final CropRotateSection toolbarView) {
		// Every instance method works through this section's fields, so it must be fully built
		// before any of them is called.
		this.toolbarView = toolbarView;
	}
	
	// ===============================================================
	// Publics
	// ===============================================================

	public final void enableButtons() {
		// The crop and rotate controls are always switched on. The clone and burn/dodge toggles
		// are touched only when the add-on manager reports their add-ons as enabled.
		toolbarView.cropLevelToggle.setEnabled(true);
		if (PGRuntime.getInstance().getAddOnManager().isEnabled(CloneBrushAddOn.CLONE_ADDON_ID))
			toolbarView.cloneBrushToggle.setEnabled(true);
		if (PGRuntime.getInstance().getAddOnManager().isEnabled(BurnDodgeAddOn.BURN_DODGE_ADDON_ID))
			toolbarView.burnDodgeToggle.setEnabled(true);
		toolbarView.rotateButtons.setEnabled(true);
	}
	
	public final void disableButtons() {
		toolbarView.cropLevelToggle.setEnabled(false);
		if (PGRuntime.getInstance().getAddOnManager().isEnabled(CloneBrushAddOn.CLONE_ADDON_ID))
			toolbarView.cloneBrushToggle.setEnabled(false);
		if (PGRuntime.getInstance().getAddOnManager().isEnabled(BurnDodgeAddOn.BURN_DODGE_ADDON_ID))
			toolbarView.burnDodgeToggle.setEnabled(false);
		toolbarView.rotateButtons.setEnabled(false);
		// Disabling also hides the current sub-section, so no editor panel stays visible while its
		// buttons are inactive.
		hideSection();
	}
	
	// ===============================================================
	// Internal
	// ===============================================================
	
	/*package*/ static final void rotateCounterclockwise() {
		final ImageEditorController controller = ImageEditorController.getInstance();
		// Rotation is requested through the controller's mode switch rather than through the
		// toggles, so no toggle state changes here.
		controller.completeModeAndSwitchTo(EditTool.Rotate90Counterclockwise);
	}

	/*package*/ static final void rotateClockwise() {
		final ImageEditorController controller = ImageEditorController.getInstance();
		controller.completeModeAndSwitchTo(EditTool.Rotate90Clockwise);
	}

	/*package*/ final void toggleMode(final EditTool targetMode) {
		// The toggle belonging to the clicked mode.
		final ToggleButtonWidget clickedToggle = toolbarView.toggleWidgets.get(targetMode);

		// We need to make sure all the other toggles are unset.
		for (final ToggleButtonWidget otherToggle : toolbarView.toggleWidgets.values())
			if (otherToggle != clickedToggle)
				otherToggle.setToggled(false);
			
		// targetMode must be a key in toggleWidgets, or getToggled below fails on a null toggle.
		// Example: crop is toggled and the user clicks clone. The loop clears crop, and because
		// clone is now toggled the controller switches to CloneBrush. A second click on clone
		// leaves it untoggled, and completeMode ends that mode.
		final ImageEditorController controller = ImageEditorController.getInstance();
		
		// A toggled button switches to its mode; an untoggled one just ends the current mode.
		if (clickedToggle.getToggled())
			controller.completeModeAndSwitchTo(targetMode);
		else
			controller.completeMode();
	}
	
	/*package*/ final void showSection(final EditTool editMode) {
		// Remove any existing editor section
		if (toolbarView.section != null) {
			toolbarView.section.getControl().setVisible(false);
			toolbarView.section = null;
			// With content null, SubSectionLayout asks for a 0 by 1 area and places nothing, so
			// the area collapses.
			toolbarView.subSectionLayout.content = null;
		}
		
		// Add the appropriate editor section if necessary
		final Object sectionObj = toolbarView.subSectionsByMode.get(editMode);
		// A mode with no registered sub-section leaves the area empty after the old one has been
		// hidden.
		if (sectionObj != null) {
			toolbarView.section = (AbstractImageEditorViewSection)sectionObj;
			
			// Setting content hands this control to SubSectionLayout, which then sizes the area to
			// it and stretches it over the client area.
			toolbarView.subSectionLayout.content = toolbarView.section.getControl();
			toolbarView.section.getControl().setVisible(true);
		}

		// The layout always runs, even when no section was shown before or after, so the accordion
		// picks up the new height.
		relayoutAccordion();
	}
	
	/*package*/ final void hideSection() {
		// Remove any existing editor section
		if (toolbarView.section != null) {
			toolbarView.section.getControl().setVisible(false);
			toolbarView.section = null;
			// Same reset as in showSection: the field and the layout's content are cleared
			// together, so both always agree on which section is shown.
			toolbarView.subSectionLayout.content = null;
		}
	
		relayoutAccordion();
	}

	/*package*/ final void relayoutAccordion() {
		// The toolbar control's direct parent must be an AccordionWidgetSection; any other parent
		// makes this cast throw ClassCastException.
		final AccordionWidgetSection sectionWidget = (AccordionWidgetSection)toolbarView.getControl().getParent();
		final AccordionWidget accordion = sectionWidget.getAccordionWidget();
		try{
			// Redraw is turned off for the deep layout and the scrollbar update, and the finally
			// block turns it back on even if layout throws.
			accordion.setRedraw(false);
			accordion.layout(true, true);
			accordion.updateScrollbar();
		} finally {
			accordion.setRedraw(true);
		}
	}

	private ControlsBuilder() {}
	
	// ===============================================================
	// Utilities
	// ===============================================================

	public static Cursor createBrushCursor(final int brushSize, final int imageSize) {
		final int imageSizeX = imageSize;
		final int imageSizeY = imageSize;
		// The image is 2n+1 pixels square, so pixel (n, n) is its exact centre and also the cursor
		// hotspot. For example, imageSize 10 gives a 21 by 21 image with its centre at 10.
		final Image image = new Image(Display.getCurrent(), 2*imageSizeX+1, 2*imageSizeY+1);
		final GC gc = new GC(image);
		gc.setBackground(new Color(Display.getCurrent(), 0xFF, 0xFF, 0xFF));
		gc.fillRectangle(0, 0, 2*imageSizeX+1, 2*imageSizeY+1);
		gc.setForeground(new Color(Display.getCurrent(), 0x00, 0x00, 0x00));
		// The outer circle spans the whole image, marking the maximum size.
		gc.drawOval(0, 0, 2*imageSizeX, 2*imageSizeY);
		// The inner circle has radius brushSize and shares the centre. With imageSize 10 and
		// brushSize 4, the offset is (21-9)/2 = 6, so the oval box runs from 6 to 14 around centre
		// 10.
		gc.drawOval((2*imageSizeX+1-(2*brushSize+1))/2, (2*imageSizeY+1-(2*brushSize+1))/2, 2*brushSize, 2*brushSize);
		// A 7-pixel crosshair, from n-3 to n+3 on each axis, marks the hotspot.
		gc.drawLine(imageSizeX-3, imageSizeY, imageSizeX+3, imageSizeY);
		gc.drawLine(imageSizeX, imageSizeY-3, imageSizeX, imageSizeY+3);
		gc.dispose();

		final ImageData sourceData = image.getImageData();
		
		// The mask is an all-black image of the same 2n+1 size as the source, because the SWT
		// Cursor constructor needs source and mask of equal size.
		final Image mask = createBlackImage(imageSizeX);
		final ImageData maskData = mask.getImageData();

		final Cursor result = new Cursor(Display.getCurrent(), sourceData, maskData, imageSizeX, imageSizeY);

		// Both images can be disposed once the cursor exists, because the cursor was built from
		// their ImageData. The caller owns the returned cursor.
		image.dispose();
		mask.dispose();
		
		return result;
	}

	/**
	 * Does the same drawing as createBrushCursor but returns the Image itself, so the caller is
	 * responsible for disposing it.
	 */
	public static Image createBrushImage(final int brushSize, final int imageSize) {
		final int imageSizeX = imageSize;
		final int imageSizeY = imageSize;
		final Image image = new Image(Display.getCurrent(), 2*imageSizeX+1, 2*imageSizeY+1);
		final GC gc = new GC(image);
		gc.setBackground(new Color(Display.getCurrent(), 0xFF, 0xFF, 0xFF));
		gc.fillRectangle(0, 0, 2*imageSizeX+1, 2*imageSizeY+1);
		gc.setForeground(new Color(Display.getCurrent(), 0x00, 0x00, 0x00));
		gc.drawOval(0, 0, 2*imageSizeX, 2*imageSizeY);
		gc.drawOval((2*imageSizeX+1-(2*brushSize+1))/2, (2*imageSizeY+1-(2*brushSize+1))/2, 2*brushSize, 2*brushSize);
		gc.drawLine(imageSizeX-3, imageSizeY, imageSizeX+3, imageSizeY);
		gc.drawLine(imageSizeX, imageSizeY-3, imageSizeX, imageSizeY+3);
		gc.dispose();

		return image;
	}
	
	private static Image createBlackImage(final int imageSize) {
		final int imageSizeX = imageSize;
		final int imageSizeY = imageSize;
		// Uses the same 2n+1 sizing rule, so this mask lines up pixel for pixel with the brush
		// image.
		final Image image = new Image(Display.getCurrent(), 2*imageSizeX+1, 2*imageSizeY+1);
		final GC gc = new GC(image);
		gc.setBackground(new Color(Display.getCurrent(), 0x00, 0x00, 0x00));
		gc.fillRectangle(0, 0, 2*imageSizeX+1, 2*imageSizeY+1);
		gc.dispose();

		return image;
	}
	
	public static Display currentDisplay() {
		// Display.getCurrent returns null off the UI thread, so this method and the image helpers
		// above must be called on that thread.
		return Display.getCurrent();
	}
	
}
