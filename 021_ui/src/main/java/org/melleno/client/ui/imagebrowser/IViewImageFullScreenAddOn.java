package org.melleno.client.ui.imagebrowser;

import org.melleno.client.addon.IAddOn;

/**
 * Marker interface for the ViewImageFullScreen add-on.
 * 
 */
public interface IViewImageFullScreenAddOn extends IAddOn {

    /** The ID of the add-on. */
    public static final String ID = "org.melleno.addon.imagebrowser.ViewImageFullScreen"; //$NON-NLS-1$
}
