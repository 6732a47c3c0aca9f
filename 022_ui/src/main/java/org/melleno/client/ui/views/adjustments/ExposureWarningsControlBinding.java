/*
 * Links the histogram section's underexposure and overexposure warning toggles to an
 * IImageAdjustmentsParameter, and forwards toggle changes to the view's controller. Each load,
 * disable, reset and save call first checks with the runtime's add-on manager and does nothing
 * when the Exposure Warnings add-on is disabled, leaving both toggles and the parameter untouched.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.PGRuntime;
import org.melleno.client.core.imaging.IImageAdjustmentsParameter;

/**
 * Binds the HistogramWidget underexposure and overexposure warning indicator toggle buttons
 * with their parameter values.
 */
final class ExposureWarningsControlBinding extends AbstractAdjustmentBinding {
	
	final HistogramAdjustmentSection section;
		
	ExposureWarningsControlBinding(HistogramAdjustmentSection section) {
		super(section);
		this.section = section;
	}
	
	@Override
	public final void loadParameter(IImageAdjustmentsParameter param) {
		// check for Exposure Warnings add-on
		if (! PGRuntime.getInstance().getAddOnManager().isEnabled(
				"org.melleno.addon.imaging.overlay.ExposureWarnings")){
			return;
		}
		
	    // set enabled state
		this.section.underexposureToggle.setEnabled(true);
		this.section.overexposureToggle.setEnabled(true);
	}
	
	@Override
	public final void disableControls() {
		// check for Exposure Warnings add-on
		if (! PGRuntime.getInstance().getAddOnManager().isEnabled(
				"org.melleno.addon.imaging.overlay.ExposureWarnings")){
			return;
		}
		
		this.section.underexposureToggle.setEnabled(false);
		this.section.overexposureToggle.setEnabled(false);
	}
	
	@Override
	public final void resetControls() {
		// check for Exposure Warnings add-on
		if (! PGRuntime.getInstance().getAddOnManager().isEnabled(
				"org.melleno.addon.imaging.overlay.ExposureWarnings")){
			return;
		}
		
		// Both warnings switch off on reset, but the toggles stay enabled or disabled as they
		// were.
		this.section.underexposureToggle.setSelected(false);
		this.section.overexposureToggle.setSelected(false);
	}
	
	@Override
	public final void saveParameter(IImageAdjustmentsParameter param) {
		// check for Exposure Warnings add-on
		if (! PGRuntime.getInstance().getAddOnManager().isEnabled(
				"org.melleno.addon.imaging.overlay.ExposureWarnings")){
			return;
		}
		
		// Save writes the toggles' current selection. It is the only path shown here that puts
		// warning state into the parameter.
		param.setUnderexposureWarningEnabled(this.section.underexposureToggle.getSelected());
		param.setOverexposureWarningEnabled(this.section.overexposureToggle.getSelected());
	}
	
	/**
	 * Notifies the controller with a control parameter ID and a null command label. Unlike the
	 * other methods, this one has no add-on check.
	 */
	public final void notifyUnderexposureChanged() {
		this.section.controlsView.getController().onAdjustmentParamChanged(
				"org.melleno.imaging.control.exposurewarnings.UnderexposureEnabled", null);
	}
	
	public final void notifyOverexposureChanged() {
		this.section.controlsView.getController().onAdjustmentParamChanged(
				"org.melleno.imaging.control.exposurewarnings.OverexposureEnabled", null);
	}
}
