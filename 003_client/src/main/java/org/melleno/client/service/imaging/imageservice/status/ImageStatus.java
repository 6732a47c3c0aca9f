/*
 * Holds one image status update whose values are set once in the constructor and then only read
 * through the getters.
 */
package org.melleno.client.service.imaging.imageservice.status;

import org.melleno.client.common.PGAssert;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

public class ImageStatus implements IImageStatus
{
	private Object eventSource;
	private IImageHandle imageHandle;
	private String shortMessage;
	private ILoadImageParameter loadImageParameter;

	public ImageStatus(Object eventSource, String shortMessage, ILoadImageParameter loadParam)
	{
		// The parameter is checked before anything else because the handle is read from it below;
		// the event source and message are stored unchecked.
		PGAssert.assertNotNullParameter("loadParam", loadParam);
		
		this.eventSource = eventSource;
		this.shortMessage = shortMessage;
		this.loadImageParameter = loadParam;
		// The handle is read from the parameter once, here, not on each getImageHandle call.
		this.imageHandle = loadParam.getImageHandle();
	}
	
	@Override
	public String getShortMessage()
	{
		return shortMessage;
	}

	@Override
	public IImageHandle getImageHandle()
	{
		return imageHandle;
	}

	@Override
	public Object getEventSource()
	{
		return eventSource;
	}

	@Override
	public ILoadImageParameter getLoadImageParameter()
	{
		return loadImageParameter;
	}
}
