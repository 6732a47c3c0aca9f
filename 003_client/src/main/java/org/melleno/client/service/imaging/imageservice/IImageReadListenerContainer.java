package org.melleno.client.service.imaging.imageservice;

import javax.imageio.event.IIOReadProgressListener;
import javax.imageio.event.IIOReadUpdateListener;
import javax.imageio.event.IIOReadWarningListener;

/**
 * Mechanism to aggregate read listeners together so that they can be 
 * provided together to an external caller, for example, when that caller
 * uses them in an ImageIO.read* call.
 *
 */
public interface IImageReadListenerContainer {

	public IIOReadProgressListener getProgressListener();
	
	public IIOReadUpdateListener getUpdateListener();
	
	public IIOReadWarningListener getWarningListener();
	
}
