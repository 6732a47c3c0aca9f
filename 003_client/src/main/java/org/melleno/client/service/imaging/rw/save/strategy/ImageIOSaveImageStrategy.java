/*
 * Saves a rendered image to a file through an ImageIO writer chosen from the bootstrap's preferred
 * writers for the file's extension. JPEG files with a valid quality get explicit compression
 * settings. The actual write is handed to ImageFileSaverImpl.
 */
package org.melleno.client.service.imaging.rw.save.strategy;

import java.awt.image.RenderedImage;
import java.io.File;

import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.service.imagemagick.ImageMagickOutputParameterHelper;
import org.melleno.client.service.imaging.rw.save.ImageFileSaverImpl;
import org.melleno.client.service.imaging.rw.save.parameter.ISaveImageParameter;

/**
 * Implementation of {@link ISaveImageStrategy} saving via ImageIO.
 *
 */
public class ImageIOSaveImageStrategy implements ISaveImageStrategy {

	/**
	 * Returns null when no preferred writer is registered for the suffix; saveImage checks for
	 * this.
	 */
	public ImageWriter createImageWriter(String imageExtension) {
		ImageWriter imageWriter = PGBootstrap.getInstance()
		.getImageIoSettings().getImageReaderWriterPreferences()
		.getPreferredImageWriterBySuffix(imageExtension);
		
		return imageWriter;
	}

	@Override
	public void saveImage(RenderedImage image, ISaveImageParameter saveParam, File file) {
		FilenameUtility filenameUtility = new FilenameUtility();
		String imageExtension = filenameUtility.getFilenameExtension(file.getAbsolutePath(), false);
		
		// A file name without an extension fails here, before any writer lookup.
		PGAssert.assertNonEmptyString("The image extension cannot be null in saveParam.", imageExtension);
		
		ImageWriter imageWriter = createImageWriter(imageExtension);

		if (imageWriter == null) {
			throw new PGException("Failed to find image writer for file type: " + imageExtension);
		}

		// JPEG quality as ISaveImageParameter documents it: used when in the range 1-100.
		ImageWriteParam writeParam = null;
		// Non-JPEG files, or a quality outside the valid range, leave writeParam null.
		int quality = saveParam.getOutputQuality();
		if (PGBootstrap.getInstance().getImageIoSettings().getImageExtensions().isJpeg(imageExtension)
				&& new ImageMagickOutputParameterHelper().isValidJpegQuality(quality)) {
			writeParam = imageWriter.getDefaultWriteParam();
			writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// ImageIO expects compression quality from 0.0 to 1.0, so a quality of 85 becomes
			// 0.85f. The float divisor keeps the fraction.
			writeParam.setCompressionQuality(quality / 100f);
		}

		final ImageFileSaverImpl saveImpl = new ImageFileSaverImpl();
		saveImpl.saveViaImageIO(imageWriter, image, null, file,
				imageExtension, null, writeParam);
	}

}
