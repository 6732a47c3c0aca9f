/*
 * Moves the Black & White settings between the section's widgets and an IImageAdjustmentsParameter
 * through loadParameter and saveParameter, and handles enable and link toggles by notifying the
 * view's controller. While linking is on, moving one channel slider makes applyLinkedAdjustment
 * spread the difference from linkedSum equally over the other two channels. That happens both
 * during a drag (paramChanging) and when the change is committed (paramChanged). The linked sum is
 * read from and written to the section's package-private fields, so the section and this binding
 * share that state.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.core.imaging.IImageAdjustmentsParameter;

/**
 * Binds the controls for the Black & White adjustment section with their parameter values.
 */
final class BlackAndWhiteControlBinding extends AbstractAdjustmentBinding {
	
	/**
	 * Kept as the concrete section type so the binding can reach its package-private widgets and
	 * link state.
	 */
	final BlackAndWhiteAdjustmentSection section;
		
	BlackAndWhiteControlBinding(BlackAndWhiteAdjustmentSection section) {
		super(section);
		this.section = section;
	}
	
	/**
	 * Missing (null) values fall back to defaults: disabled, red 30, green 59, blue 11, and
	 * linked.
	 */
	@Override
	public final void loadParameter(IImageAdjustmentsParameter param) {
        // set select/enabled state
        boolean enabled = ! (param.getGrayscaleMixerEnabled() == null || param.getGrayscaleMixerEnabled() == false);
        this.section.enableButton.setSelection(enabled);
        // The Enable checkbox itself is always made usable once a parameter is loaded, even when
        // the mixer is off, so the user can switch it on.
        this.section.enableButton.setEnabled(true);
        
        // set control enabled state to allow initial update
        this.setControlsEnabled(enabled);
        
        // set slider values
        Integer val = param.getGrayscaleMixerRed();
        int redVal = val != null ? val : 30;
        this.section.redSlider.setAdjustmentValue(redVal);
        
        val = param.getGrayscaleMixerGreen();
        int greenVal = val != null ? val : 59;
		this.section.greenSlider.setAdjustmentValue(greenVal);
		
		val = param.getGrayscaleMixerBlue();
        int blueVal = val != null ? val : 11;
		this.section.blueSlider.setAdjustmentValue(blueVal);
        
        // update link checkbox and internal state
        this.section.rgbLinked = param.getGrayscaleMixerRgbLinked() != null ? param.getGrayscaleMixerRgbLinked() : true;
        this.section.linkValuesButton.setSelection(this.section.rgbLinked);
        
        // The sum is taken from the sliders after they were set, so it reflects the values
        // actually shown. For the defaults it is 100.
        if (this.section.rgbLinked) {
            this.section.linkedSum = this.section.redSlider.getAdjustmentValueAsInt() +
                this.section.greenSlider.getAdjustmentValueAsInt() +
                this.section.blueSlider.getAdjustmentValueAsInt();
        }

	}
	
	@Override
	public final void disableControls() {
        // Unlike setControlsEnabled, this also greys out the Enable checkbox, which is the state
        // used before any parameter is loaded.
        this.section.enableButton.setEnabled(false);
        this.setControlsEnabled(false);
	}
	
	@Override
	public final void resetControls() {
        // Only widgets change here; rgbLinked and linkedSum are left untouched by this method.
        this.section.enableButton.setSelection(false);
        
        this.section.redSlider.resetAdjustmentValue();
        this.section.greenSlider.resetAdjustmentValue();
        this.section.blueSlider.resetAdjustmentValue();
        
        this.section.linkValuesButton.setSelection(true);
	}
	
	@Override
	public final void saveParameter(IImageAdjustmentsParameter param) {
        // Every value is read straight from the widgets, so the saved state is whatever is
        // currently displayed.
        param.setGrayscaleMixerEnabled(this.section.enableButton.getSelection());
        param.setGrayscaleMixerRed(this.section.redSlider.getAdjustmentValueAsInt());
        param.setGrayscaleMixerGreen(this.section.greenSlider.getAdjustmentValueAsInt());
        param.setGrayscaleMixerBlue(this.section.blueSlider.getAdjustmentValueAsInt());
        param.setGrayscaleMixerRgbLinked(this.section.linkValuesButton.getSelection());
	}
	
    /**
     * Leaves the Enable checkbox alone, so it stays clickable while the sliders and link box are
     * greyed out.
     */
    private void setControlsEnabled(boolean enabled) {
        this.section.redSlider.setEnabled(enabled);
        this.section.greenSlider.setEnabled(enabled);
        this.section.blueSlider.setEnabled(enabled);
        this.section.linkValuesButton.setEnabled(enabled);
    }
    
	public final void onEnabledToggled(boolean checked) {
        this.setControlsEnabled(checked);
        // The label differs by direction and is passed to the controller as the command label.
        String commandLabel = checked ? "Enable Black & White" : "Disable Black & White";
        
        // The controller is reached through the owning view; the parameter ID matches the
        // section's paramIdEnabled constant.
        this.section.controlsView.getController().onAdjustmentParamChanged(
            "org.melleno.imaging.adjustment.grayscale.Enabled",
            commandLabel);
	}

    /**
     * Callback method for link checkbox listener.
     * 
     * @param selected link checkbox selection state
     */
    public final void onLinkToggled(boolean selected) {
        // Only turning the link on recomputes linkedSum. Turning it off leaves the old total in
        // place. The rgbLinked flag itself is not changed here.
        if (selected) {
            // remember the current sum, which is kept constant while linked
            this.section.linkedSum = this.section.redSlider.getAdjustmentValueAsInt() +
                this.section.greenSlider.getAdjustmentValueAsInt() +
                this.section.blueSlider.getAdjustmentValueAsInt();
        }
        
        // notify the view that the link value changed
        this.section.controlsView.getController().onAdjustmentParamChanged(
                "org.melleno.imaging.adjustment.grayscale.LinkRgb",
                "Black & White: Link values"); 
    }
    
    /**
     * Called while a slider is still moving, so the other two channels follow the drag live. The
     * base class is then told with a null ID in every case.
     */
    @Override
    public final void paramChanging(String paramId) {
        if (paramId != null && this.section.rgbLinked) {
            // adjust the other two values to keep the sum constant
            applyLinkedAdjustment(paramId);
        }
        super.paramChanging(null);
    }
    
    @Override
    public final void paramChanged(String paramId, String commandLabel) {
        // A LinkRgb change always goes to the base class with its own ID. Null IDs are dropped
        // without notifying anything.
        if (!"org.melleno.imaging.adjustment.grayscale.LinkRgb".equals(paramId)) {
            if (paramId == null) {
                return;
            }
            // adjust the other two values to keep the sums constant
            if (this.section.rgbLinked) {
                applyLinkedAdjustment(paramId);

                // After rebalancing, the base class receives a null ID rather than the channel's
                // ID, along with the original command label.
                super.paramChanged(null, commandLabel);
                return;
            }
        }
        super.paramChanged(paramId, commandLabel);
    }
    
    /**
     * Adjusts the other two RGB channel values when one changes.
     * 
     * @param paramId id of the RGB channel value which just changed
     */
    private void applyLinkedAdjustment(String paramId) {
        // Example with linkedSum 100 and values 30/59/11: red moves to 40, currentGreenAndBlue is
        // 70, delta = 100 - 40 - 70 = -10, and each of green and blue changes by -5, giving 54 and
        // 6 and a total of 100 again.
        if ("org.melleno.imaging.adjustment.grayscale.Red".equals(paramId)) {
            int redChange = this.section.redSlider.getAdjustmentValueAsInt();
            int currentGreenAndBlue = this.section.greenSlider.getAdjustmentValueAsInt() + this.section.blueSlider.getAdjustmentValueAsInt();
            
            int delta = this.section.linkedSum - redChange - currentGreenAndBlue;
            // Integer division truncates toward zero. If red moves to 41, delta is -11 and each
            // share is -5, giving 41 + 54 + 6 = 101.
            int greenDelta = delta / 2;
            
            int newGreen = this.section.greenSlider.getAdjustmentValueAsInt() + greenDelta;
            int newBlue = this.section.blueSlider.getAdjustmentValueAsInt() + greenDelta;
            
            this.section.greenSlider.setAdjustmentValue(newGreen);
            this.section.blueSlider.setAdjustmentValue(newBlue);
            
        } else if ("org.melleno.imaging.adjustment.grayscale.Green".equals(paramId)) {
            int greenChange = this.section.greenSlider.getAdjustmentValueAsInt();
            int currentRedAndBlue = this.section.redSlider.getAdjustmentValueAsInt() + this.section.blueSlider.getAdjustmentValueAsInt();
            
            int delta = this.section.linkedSum - greenChange - currentRedAndBlue;
            int redDelta = delta / 2;
            
            int newRed = this.section.redSlider.getAdjustmentValueAsInt() + redDelta;
            int newBlue = this.section.blueSlider.getAdjustmentValueAsInt() + redDelta;
            
            this.section.redSlider.setAdjustmentValue(newRed);
            this.section.blueSlider.setAdjustmentValue(newBlue);
            
        } else if ("org.melleno.imaging.adjustment.grayscale.Blue".equals(paramId)) {
            int blueChange = this.section.blueSlider.getAdjustmentValueAsInt();
            int currentRedAndGreen = this.section.redSlider.getAdjustmentValueAsInt() + this.section.greenSlider.getAdjustmentValueAsInt();
            
            int delta = this.section.linkedSum - blueChange - currentRedAndGreen;
            int redDelta = delta / 2;
            
            int newRed = this.section.redSlider.getAdjustmentValueAsInt() + redDelta;
            int newGreen = this.section.greenSlider.getAdjustmentValueAsInt() + redDelta;
            
            this.section.redSlider.setAdjustmentValue(newRed);
            this.section.greenSlider.setAdjustmentValue(newGreen);
        }
    }
}
