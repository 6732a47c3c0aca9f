/*
 * Holds the identifier strings of optional add-ons; code in this package passes them to the add-on
 * manager's isEnabled check to decide whether an optional slider is built, loaded, saved, reset or
 * enabled.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.addon.IAddOn;

public interface AdjustmentAddOns extends IAddOn
{
	/**
	 * Each identifier is compared as an exact string, so renaming one changes which add-on check
	 * it matches.
	 */
	public static final String
		BALANCE_ADDON = "org.melleno.addon.imaging.adjustment.splittoning.Balance",
		CLONE_ADDON = "org.melleno.addon.imaging.tool.brush.Clone",
		HIGHLIGHT_RECOVERY_ADDON = "org.melleno.addon.imaging.adjustment.exposure.HighlightRecovery",
		BURN_DODGE_ADDON = "org.melleno.addon.imaging.tool.brush.BurnDodge",
		ROUNDNESS_ADDON = "org.melleno.addon.imaging.adjustment.vignetting.Roundness",
		MIX_IN_ADDON = "org.melleno.addon.imaging.adjustment.splittoning.MixIn";
}
