/*
 * Declares the exposure-warnings add-on type, identified by its ID string.
 */
package org.melleno.client.ui.widgets.histogram;

import org.melleno.client.addon.IAddOn;

public interface IExposureWarningsAddOn extends IAddOn {

	public static final String ID = "org.melleno.addon.imaging.overlay.ExposureWarnings";

}
