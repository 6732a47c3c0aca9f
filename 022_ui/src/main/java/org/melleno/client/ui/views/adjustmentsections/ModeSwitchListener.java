/*
 * Keeps the crop/rotate section's toggle buttons and its shown editor section in step with
 * edit-mode changes. Entering a mode turns that mode's toggle on and shows its section, while
 * exiting turns the toggle off and hides the section. It reads the section's toggle map and
 * builder directly, so it shares that state with the section.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.melleno.client.ui.imaging.imageeditor.IEditModeSwitchListener;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditTool;
import org.melleno.client.ui.infrastructure.widgets.ToggleButtonWidget;

final class ModeSwitchListener implements IEditModeSwitchListener {
	// ===============================================================
	// Internal Data
	// ===============================================================

	private CropRotateSection toolbarView;

	// ===============================================================
	// Constructors
	// ===============================================================

	ModeSwitchListener(final CropRotateSection toolbarView) {
		this.toolbarView = toolbarView;
	}
	
	// ===============================================================
	// IEditModeSwitchListener
	// ===============================================================

	@Override
	public final void modeEntered(final EditTool mode) {
		// Set the toggle for this mode
		final ToggleButtonWidget enteredToggle = toolbarView.toggleWidgets.get(mode);
		// A mode with no toggle in the map only skips the toggle step; its section is still shown.
		if (enteredToggle != null)
			enteredToggle.setToggled(true);

		// Add the appropriate editor section if necessary
		toolbarView.builder.showSection(mode);
	}

	@Override
	public final void modeExited(final EditTool mode) {
		// Set the toggle for this mode down
		final ToggleButtonWidget exitedToggle = toolbarView.toggleWidgets.get(mode);
		// hideSection takes no mode, so it hides whichever section is showing, not one chosen by
		// the exited mode.
		if (exitedToggle != null)
			exitedToggle.setToggled(false);
		
		// Remove the mode's editor section
		toolbarView.builder.hideSection();
	}
	
}
