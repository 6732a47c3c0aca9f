/*
 * Describes one image load status update: its source object, a short message, and the image handle
 * and load parameter involved.
 */
package org.melleno.client.service.imaging.imageservice.status;

import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

public interface IImageStatus
{
	Object getEventSource();
	
	String getShortMessage();
	
	IImageHandle getImageHandle();
	
	ILoadImageParameter getLoadImageParameter();
}
