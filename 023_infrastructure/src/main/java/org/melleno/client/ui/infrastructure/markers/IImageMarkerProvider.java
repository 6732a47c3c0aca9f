package org.melleno.client.ui.infrastructure.markers;

import org.melleno.client.model.image.handle.IImageHandle;

/**
 * <p>
 * A provider of image <i>markers</i> for an <i>image handle</i>. The provider returns some marker ids.
 * </p>
 */
public interface IImageMarkerProvider
	{
		/**
		 * Get the markers for an image handle
		 * 
		 * @param imageHandle
		 * @return marker ids
		 */
		public String[] getMarkerIds(IImageHandle imageHandle);
	}
