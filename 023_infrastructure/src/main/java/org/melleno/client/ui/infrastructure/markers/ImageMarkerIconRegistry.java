/*
 * Builds a map from marker id to ImageMarker out of the child elements contributed to the image
 * marker extension point. The private constructor runs loadExtensions, which passes each element
 * that ExtensionProcessor supplies to registerMarkers. That method resolves each icon path against
 * the contributing plug-in, falls back to a shared unknown icon and an empty tooltip, and stores
 * the marker. After construction, getImageMarker and getImageMarkers only read the map, logging
 * ids they cannot find.
 */
package org.melleno.client.ui.infrastructure.markers;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.extensions.ExtensionProcessor;
import org.melleno.client.extensions.ExtensionProcessor.IConfigurationElementHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageMarkerIconRegistry
	{

		Logger logger = LoggerFactory.getLogger(this.getClass());

		/**
		 * Raw map from marker id string to ImageMarker, written only during construction and read
		 * by the lookup methods.
		 */
		Map markers = new HashMap();

		public static final String ICON_PATH_MARKER_UNKNOWN = "icons/imagemarkers/unknown.png";
		/**
		 * Created once, when the class initializes, and shared by every marker whose own icon
		 * could not be built.
		 */
		static Image unknownIcon =
			AbstractUIPlugin.imageDescriptorFromPlugin("org.melleno.client.ui", ICON_PATH_MARKER_UNKNOWN)
				.createImage();

		private static final String emptyTooltip = "";

		/**
		 * Holder idiom: the JVM initializes Singleton, and so runs the constructor and the
		 * extension scan, on the first getInstance call only, and class-initialization locking
		 * makes that happen once.
		 */
		private static class Singleton
			{
				public static ImageMarkerIconRegistry instance = new ImageMarkerIconRegistry();
			}

		private ImageMarkerIconRegistry()
			{
				loadExtensions();
			}

		public static ImageMarkerIconRegistry getInstance()
			{
				return Singleton.instance;
			}

		private void loadExtensions()
			{
				ExtensionProcessor extProc = new ExtensionProcessor();
				IExtensionPoint extPoint =
					extProc.getExtensionPoint(IImageMarkerConstants.ID_EXTENSION_POINT);

				IConfigurationElementHandler elementHandler = new IConfigurationElementHandler()
					{
						public void handle(IExtension extension, IConfigurationElement element)
							{
								registerMarkers(element);
							}
					};

				extProc.processExtensions(extPoint, elementHandler);
			}

		/**
		 * Each child element describes one marker; from the parent only the contributor name is
		 * used, to resolve icon paths and label log messages.
		 */
		private void registerMarkers(IConfigurationElement element)
			{
				// Get the contributed image icons
				IConfigurationElement[] iconElements = element.getChildren();
				for (int i = 0; i < iconElements.length; i++)
					{
						IConfigurationElement iconElement = iconElements[i];

						// Get the marker configuration
						String id = iconElement.getAttribute(IImageMarkerConstants.ATT_ID);
						String iconPath = iconElement.getAttribute(IImageMarkerConstants.ATT_ICON);
						String tooltip = iconElement.getAttribute(IImageMarkerConstants.ATT_TOOLTIP);

						// Get the icon to use
						ImageDescriptor imageDescriptor =
							AbstractUIPlugin.imageDescriptorFromPlugin(element.getContributor().getName(),
								iconPath);
						// The fallback covers two cases: no descriptor exists for the path, or the
						// null check after createImage finds that no image came back.
						Image icon = null;
						if (imageDescriptor != null)
							icon = imageDescriptor.createImage();
						if (icon == null)
							{
								icon = unknownIcon;
								logger
									.debug("Couldn't create image marker icon. Contributing plug-in: "
										+ element.getContributor().getName() + ", icon path: " + iconPath + ".");
							}

						// Set the tooltip
						if (PGStringUtility.isEmptyString(tooltip))
							{
								// Tooltips that PGStringUtility reports as empty are normalized to
								// the shared empty string before the marker is built.
								tooltip = emptyTooltip;
								logger.debug("No image marker tooltip provided. Contributing plug-in: "
									+ element.getContributor().getName() + ".");
							}

						// Create the marker and register it
						ImageMarker marker = ImageMarkerIconRegistry.createMarker(id, tooltip, icon);
						// An id that is already present is silently overwritten, so the last child
						// processed with a given id wins.
						markers.put(id, marker);
					}
			}

		private static ImageMarker createMarker(String id, String text, Image icon)
			{
				ImageMarker marker = new ImageMarker();
				marker.setId(id);
				marker.setIcon(icon);
				marker.setTooltip(text);
				return marker;
			}

		public ImageMarker getImageMarker(String id)
			{
				// An unknown id returns null after an error log rather than throwing, so callers
				// must check the result.
				ImageMarker marker = (ImageMarker) markers.get(id);
				if (marker == null)
					{
						logger.error("ImageMarkerIconRegistry.getImageMarker(): unknown marker id: " + id);
					}
				return marker;
			}

		/**
		 * Returns an array parallel to ids: slot i holds the marker for ids[i], or null where that
		 * id is unknown; an empty input gives an empty array.
		 */
		public ImageMarker[] getImageMarkers(String[] ids)
			{
				ImageMarker[] icons = new ImageMarker[ids.length];
				for (int i = 0; i < ids.length; i++)
					{
						icons[i] = getImageMarker(ids[i]);
					}
				return icons;
			}
	}
