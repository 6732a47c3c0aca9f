/*
 * Declares the add-on type for the burn/dodge brush, along with the identifier used to ask the
 * add-on manager whether that brush is available.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.melleno.client.addon.IAddOn;

/******************************************************************************
 *                                                                            *
 * BurnDodgeAddOn                                                             *
 *                                                                            *
 ******************************************************************************/

public interface BurnDodgeAddOn extends IAddOn {
	/**
	 * ControlsBuilder passes this ID to the add-on manager's isEnabled before enabling or
	 * disabling the burn/dodge toggle.
	 */
	String BURN_DODGE_ADDON_ID = "org.melleno.addon.imaging.tool.brush.BurnDodge";
}
