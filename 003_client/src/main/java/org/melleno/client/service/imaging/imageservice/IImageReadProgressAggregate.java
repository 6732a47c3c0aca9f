package org.melleno.client.service.imaging.imageservice;

/**
 * Extends IImageReadListenerContainer to permit
 * multiple IImageReadListenerContainer implementations
 * to be registered with the IImageService such that 
 * the ImageIO.read calls (from whatever underlying low-level
 * reader is used) will update all of the IImageReadListenerContainer
 * implementations simultaneously with the status of the underlying
 * image read by IImageService.
 * 
 * In this way, we can track multiple requests so that a high-quality
 * ILoadImageParameter can track and aggregate the status of
 * more than one request without creating multiple threads to 
 * re-read an image.
 *
 */
public interface IImageReadProgressAggregate 
extends IImageReadListenerContainer {

	public void addImageReadProgressListener(IImageReadListenerContainer imageReadProgressListener);
	
	public void clearImageReadProgressListeners();
}
