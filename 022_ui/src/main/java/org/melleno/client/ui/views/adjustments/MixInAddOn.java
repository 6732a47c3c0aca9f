/*
 * Add-on type carrying the id that SplitToningSection checks before building its mix-in slider.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.addon.IAddOn;

public interface MixInAddOn extends IAddOn
{
	final String mixInAddOnId = "org.melleno.addon.imaging.adjustment.splittoning.MixIn";
}
