/*
 * Converts an SWT ImageData into an AWT ARGB BufferedImage one pixel at a time. convert turns each
 * raw pixel value into a packed RGB int through convertPixelToRgb, writes it, and then overwrites
 * that pixel's alpha from per-pixel alpha data or from the transparency mask. convertPixelToRgb
 * picks indexed, masked or direct decoding by bit depth, and the two static bit helpers supply the
 * shift and width for masked decoding.
 */
package org.melleno.client.service.imaging.conversion;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

public class ImageDataToBufferedImageConverter {

   public BufferedImage convert(ImageData sourceImageData)
   {
	   ImageData imageData = sourceImageData;
	   
	   int width = imageData.width;
	   int height = imageData.height;

	   // without per-pixel alpha data, fall back to the transparency mask
	   ImageData alphaData = null;
	   // The mask is fetched only when no per-pixel alpha exists, so the loop below uses alphaData
	   // first and the mask second.
	   if (imageData.alphaData == null) {
	         alphaData = imageData.getTransparencyMask();
	   }

	   BufferedImage bufImg =
	      new BufferedImage(imageData.width, imageData.height,
	                        BufferedImage.TYPE_INT_ARGB);

	   WritableRaster alphaRaster = bufImg.getAlphaRaster();
	   int[] alphaPixel = new int[1];

	   for (int y=0; y<height; y++) {
	      for (int x=0; x<width; x++) {
	         int pixelValue = imageData.getPixel(x, y);

	    	  int rgbValue = this.convertPixelToRgb(imageData, pixelValue);

	    	  // setRGB must run before the alpha write, because the Color-built value carries full
	    	  // alpha and would otherwise replace the alpha written below.
	    	  bufImg.setRGB(x, y, rgbValue);

	    	  if (alphaRaster != null) {
	            int alpha;
	            if (imageData.alphaData != null) {
	               alpha = imageData.getAlpha(x, y);
	            } else if (alphaData != null) {
	               // A zero mask pixel makes the pixel fully transparent, and any other value
	               // makes it fully opaque.
	               alpha = (alphaData.getPixel(x, y) == 0) ? 0 : 255;
	            } else {
	               // With neither alpha source, the pixel keeps whatever alpha setRGB wrote.
	               continue;
	            }
	            alphaPixel[0] = alpha;
	            alphaRaster.setPixel(x, y, alphaPixel);
	         }
	      }
	   }

	   return bufImg;
	}

	private int convertPixelToRgb(ImageData imageData, int pixelValue) {
		
		int red = 0;
		int green = 0;
		int blue = 0;
		
		int rgbValue = pixelValue;

		int depth = imageData.depth;
		RGB rgb = null;

		RGB[] rgbs = imageData.getRGBs();

		if (depth == 1 || depth == 4 || depth == 8) {
			if (rgbs != null) {
				// At these depths the pixel value is an index into the palette; with no palette
				// the result is 0.
				rgb = rgbs[pixelValue];
				Color newColor = new Color(rgb.red, rgb.green, rgb.blue);
				rgbValue = newColor.getRGB();
			} else {
				rgbValue = 0;
			}
		} else if (depth == 16) {
			// The mask width sets the scale, e.g. mask 0x7C00 shifts by 10 and has 5 bits (max
			// 31), so a red of 16 becomes 16*255/31 = 131.
			red = (pixelValue & imageData.palette.redMask) >>> trailingZeroCount(imageData.palette.redMask); // red mask
			red = red * 255 / ((int) Math.pow(2, bitCount(imageData.palette.redMask)) - 1);

			green = (pixelValue & imageData.palette.greenMask) >>> trailingZeroCount(imageData.palette.greenMask); // green mask
			green = green * 255 / ((int) Math.pow(2, bitCount(imageData.palette.greenMask)) - 1);

			blue = (pixelValue & imageData.palette.blueMask) >>> trailingZeroCount(imageData.palette.blueMask); // blue mask
			blue = blue * 255 / ((int) Math.pow(2, bitCount(imageData.palette.blueMask)) - 1);
			Color newColor = new Color(red, green, blue);
			rgbValue = newColor.getRGB();
		} else if (depth == 24 || depth == 32) {
			rgb = imageData.palette.getRGB(pixelValue);
			Color newColor = new Color(rgb.red, rgb.green, rgb.blue);
			rgbValue = newColor.getRGB();
		}

		// Depths other than those handled above return the raw pixel value unchanged.
		return rgbValue;
	}
   
   /**
    * Decodes with fixed 5-5-5 masks, scaled the same way as the 16-bit branch above.
    */
   private int convert16BitPixel(int inputPixel, int mask1, int mask2, int mask3) {

      int r = (inputPixel & 0x7C00) >>> trailingZeroCount(0x7C00); // red mask
      r = r * 255 / ((int) Math.pow(2, bitCount(0x7C00)) - 1);

      int g = (inputPixel & 0x03E0) >>> trailingZeroCount(0x03E0); // green mask
      g = g * 255 / ((int) Math.pow(2, bitCount(0x03E0)) - 1);

      int b = (inputPixel & 0x001F) >>> trailingZeroCount(0x001F); // blue mask
      b = b * 255 / ((int) Math.pow(2, bitCount(0x001F)) - 1);

      Color newColor = new Color(r, g, b);
      int outputPixel = newColor.getRGB();

      return outputPixel;
   }

   private static int trailingZeroCount(int subInt) {
      int trailingZeroCount = 0;
      // A zero input returns 0 at once, because the shift loop would never end on it; e.g. 0x03E0
      // gives 5.
      if (subInt != 0)
         while ((subInt & 1) == 0) {
            ++trailingZeroCount;
            subInt >>>= 1;
         }

      return trailingZeroCount;
   }

   private static int bitCount(int subInt) {
      int bitCount = 0;
      for (int i = 0; i < 32; ++i) {
         if ((subInt & 1) != 0)
            ++bitCount;
         // The unsigned shift brings in zeros, so a negative mask is not counted again from its
         // sign bit.
         subInt >>>= 1;
      }
      return bitCount;
   }
}
