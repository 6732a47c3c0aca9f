/*
 * Creates a new, unstarted ExifToolService; start must be called before loading metadata.
 */
package org.melleno.client.service.exiftool;

public class ExifToolServiceFactory {
	public IExifToolService createExifToolService() {
		return new ExifToolService();
	}
}
