/*
 * Builds the save strategies that can handle a given file extension. ImageMagick is added first
 * when ImageRwServicesSupport reports it is in use. ImageIO is added next when the writer
 * preferences in ImageIoSettings support the suffix. The array keeps that order and may hold zero,
 * one or two strategies.
 */
package org.melleno.client.service.imaging.rw.save.strategy;

import java.util.ArrayList;
import java.util.List;

import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageio.ImageReaderWriterPreferences;
import org.melleno.client.service.imaging.rw.ImageRwServicesSupport;

/**
 * Factory for {@link ISaveImageStrategy} instances.
 * Safe to treat as a singleton (but currently not synchronized).
 * 
 */
public class SaveImageStrategyFactory {
	/**
	 * Supplied at construction; only its writer preferences are read, once for each
	 * createSaveImageStrategy call.
	 */
	private ImageIoSettings imageIoSettings;

	/**
	 * Constructor for SaveImageStrategyFactory.
	 */
	public SaveImageStrategyFactory(ImageIoSettings imageIoSettings) {
		this.imageIoSettings = imageIoSettings;
	}
	
	private boolean isSupportedSuffix2(String suffix) {
		ImageReaderWriterPreferences providers = imageIoSettings.getImageReaderWriterPreferences();
		return providers.isSupportedSuffix(suffix);
	}

	/**
	 * Example: with ImageMagick in use and the suffix supported by ImageIO, the result is
	 * [ImageMagick, ImageIO]. With neither, it is an empty array, not null.
	 */
	public ISaveImageStrategy[] createSaveImageStrategy(String imageFileExtension) {
		List<ISaveImageStrategy> list = new ArrayList<ISaveImageStrategy>();
		
		if (new ImageRwServicesSupport().isUsingImageMagick()) {
			list.add(new ImageMagickSaveImageStrategy());
		}
		if (isSupportedSuffix2(imageFileExtension)) {
			list.add(new ImageIOSaveImageStrategy());
		}

		return list.toArray(new ISaveImageStrategy[0]);
	}

}
