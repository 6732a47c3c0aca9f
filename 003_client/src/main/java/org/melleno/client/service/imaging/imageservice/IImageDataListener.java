package org.melleno.client.service.imaging.imageservice;

import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

/**
 * Describes a client listener of an image that loads information about an image or images.
 * For example, during manipulation of an image, this listener would be assigned to a client
 * that would update histogram information or other image properties if that information became
 * available.
 * 
 * The ILoadImageParameter is used to correlate each notification back to a particular request.
 */
public interface IImageDataListener 
{
	/**
	 * Called when the IImageHandle described by the ILoadImageParameter becomes available 
	 * at the quality value described by ILoadImageParameter.
	 * 
	 * @param imageData the IImageHandle result of the ILoadImageParameter quality request. If the ILoadImageParameter
	 * quality request cannot be met (for example, if the request is for an embedded thumbnail that is
	 * unavailable), IImageData may be returned for a lower quality image (in the example, a fully-demosaiced preview)
	 * or may be null -- indicating that no appropriate image, and potentially no associated image information thereto,
	 * is available for the IImageHandle.
	 * @param loadImageParameter The ILoadImageParameter that describes the best quality
	 * image data desired for the IImageHandle represented by the parameter. This ILoadImageParameter
	 * is passed both so that a client can use a particular ILoadImageParameter as the client of multiple requests, and so
	 * that a client can be confident that the notification received is in response to the request that it made via
	 * the ILoadImageParameter.
	 */
	public void onImageDataAvailable(IImageData imageData, ILoadImageParameter loadImageParameter);
	
	
	/**
	 * Called when the image data for the response to an ILoadImageParameter is 
	 * not available (e.g. the client does not represent an image file recognized
	 * by a MelleNo service provider). The ILoadImageParameter is provided for
	 * correlation to an outstanding request.
	 * 
	 * @param loadImageParameter The ILoadImageParameter that describes the best quality
	 * image data desired for the IImageHandle represented by the parameter. This ILoadImageParameter
	 * is passed both so that a client can use a particular ILoadImageParameter as the client of multiple requests, and so
	 * that a client can be confident that the notification received is in response to the request that it made via
	 * the ILoadImageParameter.
	 */
	public void onImageDataUnavailable(IImageData imageData, ILoadImageParameter loadImageParameter);
}
