package org.melleno.client.service.imaging.imageservice;

import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.load.parameter.LoadImageParameterHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for image data.  This listener is useful for listening for loaded image data.  After allocating an instance
 * of this listener, use the getImageData() and isCalledBack() method to detect when image data has been loaded.  Or,
 * call waitForCallback() with a non-zero timeout to block, and when that method returns, check isCalledBack() and
 * getImageData() for the requested image data.
 */
public class WaitingImageDataListener implements IImageDataListener {
	private Logger logger = LoggerFactory.getLogger(getClass());
	private ILoadImageParameter loadParameter;
	private IImageData imageData;
	private boolean calledBack;

	public WaitingImageDataListener(ILoadImageParameter loadParameter) {
		this.loadParameter = loadParameter;
	}

	/**
	 * Returns true if the image data is considered to "match" the requested load parameter.
	 * @param imageData
	 * @param loadParameter
	 * @return true if they match, false if not.
	 */
	protected boolean isImageDataMatchingRequest(IImageData imageData, ILoadImageParameter loadParameter) {
		LoadImageParameterHelper helper = new LoadImageParameterHelper();
		return helper.isLoadParamSatisfiedByImageData(imageData, this.loadParameter);
	}

	@Override
	public synchronized void onImageDataAvailable(IImageData imageData, ILoadImageParameter loadParameter) {
		if ( ! isImageDataMatchingRequest(imageData, loadParameter)) {
			return;
		}

		this.imageData = imageData;
		setCalledBack(true);
		notifyAll();
	}

	@Override
	public synchronized void onImageDataUnavailable(IImageData imageData, ILoadImageParameter loadParameter) {
		LoadImageParameterHelper helper = new LoadImageParameterHelper();
		if ( ! helper.isSuperset(loadParameter, this.loadParameter)) {
			return;
		}

		setCalledBack(true);
		notifyAll();
	}

	public synchronized IImageData getImageData() {
		return this.imageData;
	}

	public synchronized boolean isCalledBack() {
		return this.calledBack;
	}

	private synchronized void setCalledBack(boolean calledBack) {
		this.calledBack = true;
	}

	/**
	 * Waits until we are called-back (onImageDataAvailable or onImageDataUnavailable) or up to the specified timeout
	 * milliseconds, whichever is first.
	 * @param timeoutMillis if <= 0, it waits until the callback occurs.
	 */
	public void waitForCallback(long timeoutMillis) {
		final long startTime = System.currentTimeMillis();			// Used to determine the total elapsed time waiting.
		while( ! isCalledBack()) {
			try {
				long timeLeft = timeoutMillis - ((System.currentTimeMillis() - startTime));
				if (timeoutMillis <= 0 || timeLeft > 0) {			// Keep waiting while no time-out is specified or time is left.
					synchronized(this) {
						if ( ! isCalledBack()) {					// Re-check to avoid inter-thread race condition.
							if (timeoutMillis > 0) {
								wait(timeLeft);
							} else {
								wait();								// On timed-out or notified, just re-check the conditions.
							}
						}
					}
				} else {											// Otherwise, we ran out of time.
					logger.warn("Time-out after waiting {}ms for callback for {}.", timeoutMillis, this.loadParameter);
					return;
				}
			} catch (InterruptedException e) {						// Interrupted, so just re-check the isCalledBack() status
				// DO NOTHING
			}
		}
	}

}
