package org.melleno.client.service.imaging.imageservice;

import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for specific image-data getters.
 */
public class SpecificImageDataGetterHelper {
	private Logger logger = LoggerFactory.getLogger(getClass());
	private String getterClassName = null;

	public SpecificImageDataGetterHelper(Object getter) {
		this.getterClassName = (getter != null) ? getter.getClass().toString() : "<unknown>";
	}

	/**
	 * Checks to see if the specified loadParam and imageData are not null and they both belong to the same image.
	 * @param loadParam
	 * @param imageData
	 * @return true if not-null and they belong to the same image; false if they are different images or if one or more
	 * is null.  A warning is logged if anything is null.
	 */
	public boolean isMatchingLoadParamAndImageData(ILoadImageParameter loadParam, IImageData imageData) {
		boolean result = false;
		if (loadParam == null) {
			logger.warn("{} param was null in {}.get()", ILoadImageParameter.class.getSimpleName(),
				getterClassName);
		} else if (imageData == null) {
			logger.warn("{} param was null in {}.get()", IImageData.class.getSimpleName(), getterClassName);
		} else if (loadParam.getImageHandle() == null) {
			logger.warn("{} param has a null image handle in {}.get() for loadParam: {}", ILoadImageParameter.class.getSimpleName(),
				getterClassName, loadParam);
		} else if (imageData.getImageHandle() == null) {
			logger.warn("{} param has a null image handle in {}.get() for loadParam: {}", IImageData.class.getSimpleName(),
				getterClassName, imageData);
		} else if (loadParam.getImageHandle().equals(imageData.getImageHandle())) {
			result = true;
		}
		return result;
	}

}
