/*
 * Holds the plugin identifier, the name shown to users, and two lists of image size labels offered
 * for publishing.
 */
package org.melleno.client.service.publishing.picasa.core;

public class PicasaCoreConstants {
    public static final String PLUGIN_ID = "org.melleno.client.service.publishing.picasa.core";

    public static final String UI_DISPLAY_NAME = "Picasa Web";

    public static final String[] IMAGE_SIZES = { "Large", "Thumbnail",
			"Medium", "Small" };

    public static final String[] SMALL_IMAGE_SIZES = { "Large", "Thumbnail",
            "Square" };
}
