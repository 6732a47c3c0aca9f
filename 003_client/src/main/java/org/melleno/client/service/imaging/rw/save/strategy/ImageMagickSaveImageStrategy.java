/*
 * Saves a rendered image through the ImageMagick service after choosing an output quality from the
 * file's extension. A JPEG target takes the save parameter's quality when the helper accepts it,
 * and otherwise the quality stored in preferences. A PNG target takes the parameter's quality only
 * when valid. Any other extension sets no quality. The service is fetched from PGCore on every
 * save and must be non-null, or the assertion fails before anything is written.
 */
package org.melleno.client.service.imaging.rw.save.strategy;

import java.awt.image.RenderedImage;
import java.io.File;

import org.melleno.client.PGCore;
import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.PGAssert;
import org.melleno.client.preferences.PGPreferencesHelper;
import org.melleno.client.service.imagemagick.IImageMagickOutputParameter;
import org.melleno.client.service.imagemagick.IImageMagickService;
import org.melleno.client.service.imagemagick.ImageMagickOutputParameterHelper;
import org.melleno.client.service.imaging.ImageExtensions;
import org.melleno.client.service.imaging.rw.save.ImageFileSaverImpl;
import org.melleno.client.service.imaging.rw.save.parameter.ISaveImageParameter;

/**
 * Implementation of {@link ISaveImageStrategy} saving via ImageMagick.
 *
 */
public class ImageMagickSaveImageStrategy implements ISaveImageStrategy {

	/**
	 * Created once in the constructor, so PGCore must be able to create a preferences helper
	 * before this strategy is built.
	 */
	private PGPreferencesHelper preferencesHelper;

	public ImageMagickSaveImageStrategy() {
		super();
		preferencesHelper = PGCore.getInstance().createPreferencesHelper();
	}

	// JPEG quality from the preferences, used when the save parameter has no valid quality.
	private int getJpegOutputQuality() {
		// The 0 is the default handed to the helper for this key, and it reaches the output
		// parameter unchanged.
		int jpegOutputQuality = preferencesHelper.getInt("org.melleno.client.imaging.JpegOutputQuality", 0);
		return jpegOutputQuality;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveImage(RenderedImage image, ISaveImageParameter saveParam,
			File file) {
		final ImageFileSaverImpl saveImpl = new ImageFileSaverImpl();
		
		final IImageMagickService imageMagickService = PGCore.getInstance()
				.getImageMagickService();
		PGAssert.assertNotNull("ImageMagickService not initialized. (Was null.)", 
				imageMagickService);
		// Obtained anew for each save; quality is set on it below, and it is then passed to
		// saveViaImageMagick.
		final IImageMagickOutputParameter outputParameter = imageMagickService.createOutputParameter();
		final FilenameUtility filenameUtility = new FilenameUtility();
		// An extension that is missing or matches neither JPEG nor PNG falls through both
		// branches, and the image is saved with the output parameter as created.
		String filenameExtension = filenameUtility.getFilenameExtension(file.getAbsolutePath(), false);

		ImageExtensions imageExtensions = PGCore.getInstance().getImageIoSettings().getImageExtensions();
		ImageMagickOutputParameterHelper parameterHelper = new ImageMagickOutputParameterHelper();
		
		if (imageExtensions.isJpeg(filenameExtension)) {
			if (parameterHelper.isValidJpegQuality(saveParam.getOutputQuality())) {
				outputParameter.setQuality(saveParam.getOutputQuality());
			} else {
				int jpegOutQ = getJpegOutputQuality();
				outputParameter.setQuality(jpegOutQ);
			}
		} else if (imageExtensions.isPng(filenameExtension)) {
			if (parameterHelper.isValidPngQuality(saveParam.getOutputQuality())) {
				outputParameter.setQuality(saveParam.getOutputQuality());
			}
		}

		// Save via ImageMagick (ImageMagickService)
		saveImpl.saveViaImageMagick(image, file, imageMagickService, outputParameter);
	}

}
