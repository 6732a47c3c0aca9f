/*
 * Quality range checks, each offered both for a raw int and for a parameter object that it
 * unwraps.
 */
package org.melleno.client.service.imagemagick;

public class ImageMagickOutputParameterHelper {
	public boolean isValidJpegQuality(IImageMagickOutputParameter outputParam) {
		boolean rval = false;
		
		// A null parameter gives false, and short-circuiting keeps getQuality from being called on
		// null.
		if ((outputParam!=null)&&(isValidJpegQuality(outputParam.getQuality()))) {
			rval = true;
		}
		
		return rval;
	}
	
	public boolean isValidJpegQuality(int quality) {
		boolean rval = false;
		
		// JPEG accepts 1 through 100 inclusive, so 100 passes and 0 fails.
		if ((quality >= 1) &&
				(quality <= 100)) {
			rval = true;
		}
		
		return rval;
	}

	
	public boolean isValidPngQuality(IImageMagickOutputParameter outputParam) {
		boolean rval = false;
		
		if ((outputParam!=null)&&(isValidPngQuality(outputParam.getQuality()))) {
			rval = true;
		}
		
		return rval;
	}
	
	public boolean isValidPngQuality(int quality) {
		boolean rval = false;
		
		// The PNG upper bound is exclusive: 1 through 99 pass, while 100 fails.
		if ((quality >= 1) &&
				(quality < 100)) {
			rval = true;
		}
		
		return rval;
	}
}
