/*
 * Add-on type that carries the Roundness add-on's id as an interface constant, which is implicitly
 * public, static and final.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.addon.IAddOn;

public interface RoundnessAddOn extends IAddOn
{
	final String roundnessAddOnId = "org.melleno.addon.imaging.adjustment.vignetting.Roundness";
}
