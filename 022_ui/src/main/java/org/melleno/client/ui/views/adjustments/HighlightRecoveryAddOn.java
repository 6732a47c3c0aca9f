/*
 * Extends IAddOn with a constant holding a fully qualified class name for highlight recovery.
 */
package org.melleno.client.ui.views.adjustments;

import org.melleno.client.addon.IAddOn;

public interface HighlightRecoveryAddOn extends IAddOn {
    
    public final static String ADDON_CLASS_NAME = "org.melleno.addon.imaging.adjustment.exposure.HighlightRecovery";

}
