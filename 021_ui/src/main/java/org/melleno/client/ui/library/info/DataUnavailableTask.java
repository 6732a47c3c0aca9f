package org.melleno.client.ui.library.info;

import org.melleno.client.service.imaging.imageservice.IImageData;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

/**
 * Task to handle a failed data load request. 
 * 
 */
final class DataUnavailableTask implements Runnable {
	
	/**
	 * Callback
	 */
	private ImageDataCallback callback;
	
	/**
	 * IImageData handle
	 */
	private final IImageData data;
	
	/**
	 * Load parameter
	 */
	private final ILoadImageParameter parameter;

	/**
	 * Constructor
	 * 
	 * @param callback callback
	 * @param data image data
	 * @param parameter load parameter
	 */
	DataUnavailableTask(
			final ImageDataCallback callback, 
			final IImageData data, 
			final ILoadImageParameter parameter) {
		this.callback = callback;
		this.data = data;
		this.parameter = parameter;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void run() {
		callback.onDataFailed(data);	
	}
}
