/*
 * Gathers marker ids for an image handle from every IImageMarkerProvider contributed to the
 * extension point that ImageMarkerIconRegistry also reads. On first getInstance, the holder class
 * builds the singleton, whose constructor creates one provider per supplied element from its class
 * attribute. getMarkerIds then queries the providers in load order and concatenates their answers,
 * isolating failures so that one faulty provider cannot block the rest.
 */
package org.melleno.client.ui.infrastructure.markers;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.melleno.client.extensions.ExtensionProcessor;
import org.melleno.client.extensions.ExtensionProcessor.IConfigurationElementHandler;
import org.melleno.client.model.image.handle.IImageHandle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Provides a list of <i>marker</i>s for image handles
 * </p>
 * 
 */
public class ImageMarkerService
	{
		Logger logger = LoggerFactory.getLogger(this.getClass());

		/**
		 * Providers in the order ExtensionProcessor handed their elements over; elements whose
		 * class could not be created are absent.
		 */
		List providers = new LinkedList();

		private static class Singleton
			{
				public static ImageMarkerService instance = new ImageMarkerService();
			}

		private ImageMarkerService()
			{
				loadProviders();
			}

		public static ImageMarkerService getInstance()
			{
				return Singleton.instance;
			}

		private void loadProviders()
			{
				ExtensionProcessor extProc = new ExtensionProcessor();
				IExtensionPoint extPoint =
					extProc.getExtensionPoint(IImageMarkerConstants.ID_EXTENSION_POINT);

				IConfigurationElementHandler elementHandler = new IConfigurationElementHandler()
					{
						public void handle(IExtension extension, IConfigurationElement element)
							{
								registerProvider(element);
							}
					};

				extProc.processExtensions(extPoint, elementHandler);
			}

		/**
		 * A CoreException from instantiation is logged and the element skipped; a created object
		 * that is not an IImageMarkerProvider raises ClassCastException, which this catch does not
		 * handle.
		 */
		private void registerProvider(IConfigurationElement element)
			{
				try
					{
						IImageMarkerProvider provider =
							(IImageMarkerProvider) element
								.createExecutableExtension(IImageMarkerConstants.ATT_CLASS);
						providers.add(provider);
					}
				catch (CoreException ex)
					{
						logger.error(ex.getMessage(), ex);
					}
			}

		/**
		 * Ids keep provider order, then each provider's own order; duplicates across providers are
		 * not removed, and with no providers the result is an empty array.
		 */
		public String[] getMarkerIds(IImageHandle imageHandle)
			{
				List markerIds = new LinkedList();

				Iterator iProviders = providers.iterator();
				while (iProviders.hasNext())
					{
						IImageMarkerProvider provider = (IImageMarkerProvider) iProviders.next();
						// A provider that throws, or that returns null (which Arrays.asList
						// rejects with NullPointerException), contributes nothing, and the loop
						// continues.
						try
							{
								String[] ids = provider.getMarkerIds(imageHandle);
								markerIds.addAll(Arrays.asList(ids));
							}
						catch (Exception ex)
							{
								// Log and continue with the remaining providers
								logger.error(
									"Exception while retrieving image marker ids for image handle ["
										+ imageHandle + "]", ex);
							}
					}

				// Presizing the array lets toArray fill it and return that same instance.
				String[] markerIdsArray = new String[markerIds.size()];
				markerIdsArray = (String[]) markerIds.toArray(markerIdsArray);
				return markerIdsArray;
			}
	}
