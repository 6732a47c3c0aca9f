/*
 * Declares the add-on type for the clone brush, along with the identifier used to ask the add-on
 * manager whether that brush is available.
 */
package org.melleno.client.ui.views.adjustmentsections;

import org.melleno.client.addon.IAddOn;

/******************************************************************************
 *                                                                            *
 * CloneBrushAddOn                                                            *
 *                                                                            *
 ******************************************************************************/

public interface CloneBrushAddOn extends IAddOn {
	/**
	 * ControlsBuilder checks this ID with the add-on manager before changing the enabled state of
	 * the clone toggle.
	 */
	String CLONE_ADDON_ID = "org.melleno.addon.imaging.tool.brush.Clone";
}
