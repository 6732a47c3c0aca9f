/*
 * Gives access to the library-call and external-process timeout sets.
 */
package org.melleno.client.service.imaging.rw.timeouts;

public interface IImageRwTimeouts {
	public ImageRwLibraryTimeouts getLibraryTimeouts();
	public ImageRwProcessTimeouts getProcessTimeouts();
}
