/*
 * Holds the plugin identifier that tags each Facebook publishing record, plus a display name.
 */
package org.melleno.client.service.publishing.facebook.core;

@SuppressWarnings("nls")
public class FacebookCoreConstants {
	
	public static final String PLUGIN_ID = "org.melleno.client.service.publishing.facebook.core";
	public static final String UI_DISPLAY_NAME = "Facebook";
}
