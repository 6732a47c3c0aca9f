/*
 * Maps a file name to an image MIME type string from its extension, throwing PGException when no
 * type matches.
 */
package org.melleno.client.common;

import org.melleno.client.service.imaging.ImageExtensions;

public class ContentTypes 
{
	private ImageExtensions imageExtensions = new ImageExtensions();
	
	public String getContentTypeFromFilename(String filename)
	{
		PGAssert.assertNotNullParameter("filename", filename);
		String contentType = null;
		
		FilenameUtility filenameUtility = new FilenameUtility();
		// The extension is taken without its dot, so "photo.JPG" yields "JPG" for the imaging
		// checks.
		String ext = filenameUtility.getFilenameExtension(filename, false);
		
		if(imageExtensions.isJpeg(ext)) {
			contentType = "image/jpeg";
		}
		else if(imageExtensions.isPng(ext)) {
			contentType = "image/png";
		}
		else if(imageExtensions.isTiff(ext)) {
			contentType = "image/tif";
		}
		else if(filename.endsWith("gif")) {
			contentType = "image/gif";
		}
		else if(filename.endsWith("bmp")) {
			contentType = "image/bmp";
		}
		else if(filename.endsWith("raw")) {
			contentType = "image/raw";
		}
		
		if(contentType == null) throw new PGException("Failed to find content type for file: "+filename);
		return contentType;
	}
}
