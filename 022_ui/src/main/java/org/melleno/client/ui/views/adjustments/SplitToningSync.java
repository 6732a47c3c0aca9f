/*
 * Keeps the split toning controls and an adjustments parameter set in step. Loading copies stored
 * values into the sliders, or defaults when no split toning state is stored. Saving copies the
 * slider values back. The enable toggle decides whether the hue, saturation, balance and mix-in
 * controls are usable. Two color patches show the hue and saturation picked for highlights and
 * shadows. They are refreshed after a load or reset, and when a hue or saturation parameter is
 * changing or has changed. The balance and mix-in sliders are touched only when their add-ons are
 * enabled, since they may not exist otherwise.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.PGRuntime;
import org.melleno.client.core.imaging.IImageAdjustmentsParameter;
import org.melleno.client.ui.widgets.ColorPatchWidget;

/**
 * Holds a typed reference to the section, so it can reach package-private controls that the base
 * binding's section reference does not expose.
 */
final class SplitToningSync extends AbstractAdjustmentBinding
{	
	private SplitToningSection section;
	
	SplitToningSync(SplitToningSection section)
	{
		super(section);
		
		this.section = section;
	}
	
	@Override
	public final void loadParameter(IImageAdjustmentsParameter adjustments)
	{
		// A null flag means the parameter set has no split toning state, so defaults are shown
		// with the controls disabled.
		Boolean splitToningEnabled = adjustments.isSplitToningEnabled();
		
		if (splitToningEnabled != null)
		{
			// The stored flag drives both the usability of the sliders and the state of the
			// toggle.
			setControlsEnabled(splitToningEnabled);
			section.enableButton.setSelection(splitToningEnabled);
			
			section.highlightsHueSlider.setAdjustmentValue(adjustments.getSplitToningHighlightsHue());
			section.highlightsSaturationSlider.setAdjustmentValue(adjustments.getSplitToningHighlightsSaturation());
			
			// The balance slider is only written when its add-on is enabled, because the slider
			// may not exist otherwise.
			if (PGRuntime
					.getInstance()
					.getAddOnManager()
					.isEnabled(AdjustmentAddOns.BALANCE_ADDON))
			{
				section.balanceSlider.setAdjustmentValue(adjustments.getSplitToningHighlightsShadowsBalance());
			}
			
			section.shadowsHueSlider.setAdjustmentValue(adjustments.getSplitToningShadowsHue());
			section.shadowsSaturationSlider.setAdjustmentValue(adjustments.getSplitToningShadowsSaturation());
			
			if (PGRuntime
					.getInstance()
					.getAddOnManager()
					.isEnabled(AdjustmentAddOns.MIX_IN_ADDON))
			{
				section.mixInSlider.setAdjustmentValue(adjustments.getSplitToningMixIn());
			}
		}
		else
		{
			setControlsEnabled(false);
			section.enableButton.setSelection(false);
			
			// These defaults match the ones in resetControls; for example, the highlights patch
			// for hue 45 and saturation 20 is shown with these values.
			final int DEFAULT_HIGHLIGHTS_HUE = 45;
			final int DEFAULT_HIGHLIGHTS_SATURATION = 20;
			final int DEFAULT_BALANCE = 0;
			final int DEFAULT_SHADOWS_HUE = 27;
			final int DEFAULT_SHADOWS_SATURATION = 23;
			final int DEFAULT_MIX_IN = 50;
			
			section.highlightsHueSlider.setAdjustmentValue(DEFAULT_HIGHLIGHTS_HUE);
			section.highlightsSaturationSlider.setAdjustmentValue(DEFAULT_HIGHLIGHTS_SATURATION);

			if (PGRuntime
					.getInstance()
					.getAddOnManager()
					.isEnabled(AdjustmentAddOns.BALANCE_ADDON))
			{
				section.balanceSlider.setAdjustmentValue(DEFAULT_BALANCE);
			}
			
			section.shadowsHueSlider.setAdjustmentValue(DEFAULT_SHADOWS_HUE);
			section.shadowsSaturationSlider.setAdjustmentValue(DEFAULT_SHADOWS_SATURATION);

			if (PGRuntime
					.getInstance()
					.getAddOnManager()
					.isEnabled(AdjustmentAddOns.MIX_IN_ADDON))
			{
				section.mixInSlider.setAdjustmentValue(DEFAULT_MIX_IN);
			}
		}
		
		// Patches are refreshed after either branch, so they always reflect the values just placed
		// in the sliders.
		setPatchColor(
			section.highlightsColorPatch,
			section.highlightsHueSlider.getAdjustmentValueAsDouble(),
			section.highlightsSaturationSlider.getAdjustmentValueAsDouble());
		
		setPatchColor(
			section.shadowsColorPatch,
			section.shadowsHueSlider.getAdjustmentValueAsDouble(),
			section.shadowsSaturationSlider.getAdjustmentValueAsDouble());
		
		// The toggle is enabled after every load, even when split toning is off, so the user can
		// switch it on; disableControls is the only method here that turns it off.
		section.enableButton.setEnabled(true);
	}
	
	@Override
	public final void resetControls()
	{
		// Reset clears the toggle but does not call setControlsEnabled, so the enabled state of
		// the sliders stays as it was.
		section.enableButton.setSelection(false);
		
		final int DEFAULT_HIGHLIGHTS_HUE = 45;
		final int DEFAULT_HIGHLIGHTS_SATURATION = 20;
		final int DEFAULT_BALANCE_INDEX = 0;
		final int DEFAULT_SHADOWS_HUE = 27;
		final int DEFAULT_SHADOWS_SATURATION = 23;
		final int DEFAULT_MIX_IN_INDEX = 50;
		
		section.highlightsHueSlider.setAdjustmentValue(DEFAULT_HIGHLIGHTS_HUE);
		section.highlightsSaturationSlider.setAdjustmentValue(DEFAULT_HIGHLIGHTS_SATURATION);
		
		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(AdjustmentAddOns.BALANCE_ADDON))
		{
			section.balanceSlider.setAdjustmentValue(
					DEFAULT_BALANCE_INDEX);
		}
		
		section.shadowsHueSlider.setAdjustmentValue(DEFAULT_SHADOWS_HUE);
		section.shadowsSaturationSlider.setAdjustmentValue(DEFAULT_SHADOWS_SATURATION);
		
		// Patches are refreshed before the mix-in reset; that order is harmless because the
		// patches read only hue and saturation.
		setPatchColor(
			section.highlightsColorPatch,
			section.highlightsHueSlider.getAdjustmentValueAsDouble(),
			section.highlightsSaturationSlider.getAdjustmentValueAsDouble());
		
		setPatchColor(
			section.shadowsColorPatch,
			section.shadowsHueSlider.getAdjustmentValueAsDouble(),
			section.shadowsSaturationSlider.getAdjustmentValueAsDouble());

		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(AdjustmentAddOns.MIX_IN_ADDON))
		{
			section.mixInSlider.setAdjustmentValue(DEFAULT_MIX_IN_INDEX);
		}
	}

	@Override
	public final void paramChanging(String paramUri)
	{
		// The patch is updated before the base class handles the change.
		updateColorPatches(paramUri);
		super.paramChanging(paramUri);
	}

	@Override
	public final void paramChanged(String paramUri, String historyItemName)
	{
		updateColorPatches(paramUri);
		super.paramChanged(paramUri, historyItemName);
	}
	
	private void updateColorPatches(String paramUri)
	{
		// Only hue and saturation URIs affect a patch; balance, mix-in and other URIs leave both
		// patches as they are.
		if ("org.melleno.imaging.adjustment.splittoning.HighlightsHue".equals(paramUri) ||
			"org.melleno.imaging.adjustment.splittoning.HighlightsSaturation".equals(paramUri))
		{
			setPatchColor(
				section.highlightsColorPatch,
				section.highlightsHueSlider.getAdjustmentValueAsDouble(),
				section.highlightsSaturationSlider.getAdjustmentValueAsDouble());
		}
		else if (
			"org.melleno.imaging.adjustment.splittoning.ShadowsHue".equals(paramUri) ||
			"org.melleno.imaging.adjustment.splittoning.ShadowsSaturation".equals(paramUri))
		{
			setPatchColor(
				section.shadowsColorPatch,
				section.shadowsHueSlider.getAdjustmentValueAsDouble(),
				section.shadowsSaturationSlider.getAdjustmentValueAsDouble());
		}
	}
	
	/**
	 * Converts a hue in degrees and a saturation in percent to HSL fractions at a fixed lightness
	 * of 0.5.
	 */
	private static void setPatchColor(
			ColorPatchWidget colorPatch,
			double hue,
			double saturation)
	{
		// For hue 45 and saturation 20 this calls setColorViaHSL(0.125, 0.2, 0.5); the divisions
		// are floating point because both inputs are doubles.
		colorPatch.setColorViaHSL(hue / 360, saturation / 100, 0.5);
	}

	@Override
	public final void disableControls()
	{
		// Unlike setControlsEnabled, this also disables the toggle, so nothing in the section can
		// be used until the next load.
		section.enableButton.setEnabled(false);
		setControlsEnabled(false);
	}

	@Override
	public final void saveParameter(IImageAdjustmentsParameter adjustments)
	{
		// Values are saved whether or not split toning is on, so the slider settings survive
		// turning it off and on again.
		adjustments.setSplitToningEnabled(section.enableButton.getSelection());
		adjustments.setSplitToningHighlightsHue(section.highlightsHueSlider.getAdjustmentValueAsDouble());
		adjustments.setSplitToningHighlightsSaturation(section.highlightsSaturationSlider.getAdjustmentValueAsDouble());

		// When an add-on is disabled its field in the parameter set is left as it was, not
		// overwritten.
		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(AdjustmentAddOns.BALANCE_ADDON))
		{
			adjustments.setSplitToningHighlightsShadowsBalance(section.balanceSlider.getAdjustmentValueAsDouble());
		}
		
		adjustments.setSplitToningShadowsHue(section.shadowsHueSlider.getAdjustmentValueAsDouble());
		adjustments.setSplitToningShadowsSaturation(section.shadowsSaturationSlider.getAdjustmentValueAsDouble());

		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(AdjustmentAddOns.MIX_IN_ADDON))
		{
			adjustments.setSplitToningMixIn(section.mixInSlider.getAdjustmentValueAsDouble());
		}
	}
	
	/**
	 * Covers the labels, patches and sliders but never the toggle itself, which must stay usable
	 * to turn split toning back on.
	 */
	private void setControlsEnabled(boolean controlsEnabled)
	{
		section.highlightsLabel.setEnabled(controlsEnabled);
		section.highlightsColorPatch.setEnabled(controlsEnabled);
		section.highlightsHueSlider.setEnabled(controlsEnabled);
		section.highlightsSaturationSlider.setEnabled(controlsEnabled);

		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(AdjustmentAddOns.BALANCE_ADDON))
		{
			section.balanceSlider.setEnabled(controlsEnabled);
		}
		
		section.shadowsLabel.setEnabled(controlsEnabled);
		section.shadowsColorPatch.setEnabled(controlsEnabled);
		section.shadowsHueSlider.setEnabled(controlsEnabled);
		section.shadowsSaturationSlider.setEnabled(controlsEnabled);

		if (PGRuntime
				.getInstance()
				.getAddOnManager()
				.isEnabled(AdjustmentAddOns.MIX_IN_ADDON))
		{
			section.mixInSlider.setEnabled(controlsEnabled);
		}
	}
	
	/**
	 * Called by the toggle listener; it switches the controls and tells the controller the enabled
	 * parameter changed.
	 */
	public final void onSplitToningToggled(final boolean newToggleValue)
	{
		setControlsEnabled(newToggleValue);
		
		// The message becomes the history item name, so it names the action just taken.
		final String message =
			newToggleValue ?
					"Enable Split Toning" :
					"Disable Split Toning";
		
		section.controlsView.getController().onAdjustmentParamChanged(
				"org.melleno.imaging.adjustment.splittoning.Enabled",
				message);
	}
}
