/*
 * Maps the EXIF ORIENTATION tag of a metadata object to an ImageOrientation, reading a stored Long
 * value if there is one and otherwise parsing the string value.
 */
package org.melleno.client.metadata;

public class ImageMetadataOrientationHelper {

	public ImageOrientation getOrientation(IImageMetadata metadata) {
		
//EXIF Orientation
//    1 - No rotation
//    6 - Rotate 90
//    8 - Rotate 270
//    3 - Rotate 180

		Long exifOrientation = getExifOrientationTagValue(metadata);
		
		if (exifOrientation == null) {
			return null;
		}
		
		ImageOrientation rv = null;
		
		// Only 1, 3, 6 and 8 map to a rotation; any other number, such as 2, returns null, just as
		// a missing tag does.
		if (exifOrientation == 1) {
			rv = ImageOrientation.NO_ROTATION;
		} else if (exifOrientation == 3) {
			rv = ImageOrientation.ROTATE_180;
		} else if (exifOrientation == 6) {
			rv = ImageOrientation.ROTATE_90;
		} else if (exifOrientation == 8) {
			rv = ImageOrientation.ROTATE_270;
		}
		
		return rv;
	}
	
	private Long getExifOrientationTagValue(IImageMetadata metadata) {
		
		Long exifOrientation = metadata.getTagLongValue(ImageMetadataExifTag.ORIENTATION);
		if (exifOrientation == null) {
			// When the string is missing or not numeric, for example "abc", parseLong throws, and
			// the catch leaves the value null; the string "6" becomes 6 and therefore ROTATE_90.
			try {
				String ostr = metadata.getTagStringValue(ImageMetadataExifTag.ORIENTATION);
				exifOrientation = Long.parseLong(ostr);
			} catch (Exception e) {
				// ignore
			}
		}
		
		return exifOrientation;
	}

}
