package org.melleno.client.ui.library.info;

import org.eclipse.swt.widgets.Display;
import org.melleno.client.service.imaging.imageservice.IImageData;
import org.melleno.client.service.imaging.imageservice.IImageDataListener;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

/**
 * Callback implementation that asynchronously responds to requests
 * for an image handle's property data.
 * 
 *  
 */
public abstract class ImageDataCallback implements IImageDataListener {
	
	/**
	 * An SWT display context used for staging UI callbacks
	 */
	private Display display;
	
	/**
	 * Constructor
	 * 
	 * @param display display 
	 */
	public ImageDataCallback(final Display display) {		
		this.display = display;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void onImageDataAvailable(final IImageData data, final ILoadImageParameter parameter) {  
		if (display.isDisposed())
			return;		
	
		//Stage the image display in the UI thread
		display.asyncExec(new DataAvailableTask(this, data, parameter));       
    }	
	
	/**
	 * Called with data when data is available
	 */
	protected abstract void onDataLoaded(IImageData data);
	
	/**
	 * {@inheritDoc}
	 */
	public void onImageDataUnavailable(final IImageData data, final ILoadImageParameter parameter) {
		if (display.isDisposed())
			return;		
	
		//Stage the image display in the UI thread
		display.asyncExec(new DataUnavailableTask(this, data, parameter));       
    }
	
	/**
	 * Called with data when the data load is unsuccessful
	 */
	protected abstract void onDataFailed(IImageData data);
    
}
