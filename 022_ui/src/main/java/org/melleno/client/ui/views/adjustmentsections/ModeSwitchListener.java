package org.melleno.client.ui.views.adjustmentsections;

import org.melleno.client.ui.imaging.imageeditor.IEditModeSwitchListener;
import org.melleno.client.ui.imaging.imageeditor.editmode.EditMode2;
import org.melleno.client.ui.infrastructure.widgets.ToggleButtonWidget;

final class ModeSwitchListener implements IEditModeSwitchListener {
	// ===============================================================
	// Internal Data
	// ===============================================================

	private BrushToolbarView toolbarView;

	// ===============================================================
	// Constructors
	// ===============================================================

	ModeSwitchListener(final BrushToolbarView toolbarView) {
		this.toolbarView = toolbarView;
	}
	
	// ===============================================================
	// IEditModeSwitchListener
	// ===============================================================

	@Override
	public final void modeEntered(final EditMode2 mode) {
		// Set the toggle for this mode
		final ToggleButtonWidget enteredToggle = toolbarView.toggleWidgets.get(mode);
		if (enteredToggle != null)
			enteredToggle.setToggled(true);

		// Add the appropriate editor section if necessary
		toolbarView.builder.showSection(mode);
	}

	@Override
	public final void modeExited(final EditMode2 mode) {
		// Set the toggle for this mode down
		final ToggleButtonWidget exitedToggle = toolbarView.toggleWidgets.get(mode);
		if (exitedToggle != null)
			exitedToggle.setToggled(false);
		
		// Remove the mode's editor section
		toolbarView.builder.hideSection();
	}
	
}
