/*
 * Holds the extension point id and the attribute names read from its configuration elements:
 * ImageMarkerService reads class from top-level elements, and ImageMarkerIconRegistry reads id,
 * icon and tooltip from their children.
 */
package org.melleno.client.ui.infrastructure.markers;

public interface IImageMarkerConstants
	{
		// Extension point id
		public static final String ID_EXTENSION_POINT = "org.melleno.client.ui.infrastructure.imageMarkerProviders";

		// Extension point attributes		
		public static final String ATT_NAMESPACE = "namespace";
		public static final String ATT_CLASS = "class";
		public static final String ATT_ID = "id";
		public static final String ATT_ICON = "icon";
		public static final String ATT_TOOLTIP = "tooltip";
	}
