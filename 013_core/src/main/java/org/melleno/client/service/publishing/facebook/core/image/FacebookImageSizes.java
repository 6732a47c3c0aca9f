/*
 * Groups the original, big and small variants of an image, and gives fixed display names for each
 * size plus a 720 by 720 pixel limit for the big one.
 */
package org.melleno.client.service.publishing.facebook.core.image;

import java.util.ArrayList;
import java.util.List;

import org.melleno.client.service.publishing.facebook.core.FacebookImageSize;


public class FacebookImageSizes {

	private FacebookImageSize original;
	private FacebookImageSize big;
	private FacebookImageSize small;
	
	private static final String ORIGINAL	= "Original";
	private static final String BIG			= "Big";
	private static final String SMALL		= "Small";
	
	public static final int BIG_IMAGE_MAX_WIDTH		= 720;
	public static final int BIG_IMAGE_MAX_HEIGHT 	= 720;
	
	public static String getOriginalSizeName() {
		
		return ORIGINAL;
	}
	
	public static String getBigSizeName() {
		
		return BIG;
	}
	
	public static String getSmallSizeName() {
		
		return SMALL;
	}
	
	/**
	 * Builds a new three-element list on each call, always in the order original, big, small,
	 * holding whatever the fields hold; changing the list leaves the fields untouched.
	 */
	public List<FacebookImageSize> getAllImageSizes() {
	
		List<FacebookImageSize> imageSizes = new ArrayList<FacebookImageSize>();
		imageSizes.add(this.original);
		imageSizes.add(this.big);
		imageSizes.add(this.small);
		return imageSizes;
	}

}
