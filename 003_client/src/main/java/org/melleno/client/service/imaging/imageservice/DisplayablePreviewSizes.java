package org.melleno.client.service.imaging.imageservice;

import org.melleno.client.service.imaging.PGSize;

/**
 * Provides the preview image sizes used for displayable images.
 *
 */
public class DisplayablePreviewSizes
{
	/**
	 * Returns the sizes of the displayable rendered image cache.
	 *  
	 * @return single-element array of PGSize{1280,1024}
	 */
	public static PGSize[] getDisplayableRenderedImageCacheSizes() {
		
		PGSize[] sizes = new PGSize[1];
		sizes[0] = new PGSize(1280, 1024);
		
		return sizes;
	}

}
