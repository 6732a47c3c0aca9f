/*
 * Holds one reader/writer preference table and one ImageExtensions, both built when constructed,
 * after classpath image plugins are registered.
 */
package org.melleno.client.service.imaging.imageio;

import javax.imageio.spi.IIORegistry;

import org.melleno.client.service.imaging.ImageExtensions;

public class ImageIoSettings 
{
	private ImageReaderWriterPreferences readerWriterPrefs;
	private ImageExtensions imageExtensions;
			 	
	public ImageIoSettings() 
	{
		//Lets spi's on the application classpath be found as well.
		IIORegistry.getDefaultInstance().registerApplicationClasspathSpis();		
		// Created after the registration because its constructor scans the ImageIO providers only
		// once.
		readerWriterPrefs = new ImageReaderWriterPreferences();
		imageExtensions = new ImageExtensions();
	}

	public ImageReaderWriterPreferences getImageReaderWriterPreferences() 
	{
		return readerWriterPrefs;
	}

	public ImageExtensions getImageExtensions() 
	{
		return imageExtensions;
	}	
}
