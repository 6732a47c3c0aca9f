/*
 * Writes a rendered image to a file either through a Java ImageIO writer or through a supplied
 * ImageMagick service, and wraps any write failure in a PGException. The ImageIO path opens a file
 * stream, wraps it as an image output stream, points the writer at it, then writes one image with
 * its thumbnails and metadata. It always closes both streams and disposes the writer afterwards.
 * The ImageMagick path writes only when the service is non-null and the image is a BufferedImage.
 */
package org.melleno.client.service.imaging.rw.save;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.melleno.client.common.PGException;
import org.melleno.client.service.imagemagick.IImageMagickOutputParameter;
import org.melleno.client.service.imagemagick.IImageMagickService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves an image file to disk.
 * 
 */
public class ImageFileSaverImpl {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /** Writes the image, its metadata and thumbnails with the given ImageIO writer and write parameters (can be null). */
    public void saveViaImageIO(ImageWriter writer, RenderedImage imageToSave, IIOMetadata metaData, File destImageFile,
            String desiredFileExtension, List<BufferedImage> thumbnails, ImageWriteParam writeParam) {

        // These are declared outside the try so the finally block can close whichever streams were
        // opened before a failure; null means not yet opened.
        FileOutputStream fos = null;
        ImageOutputStream ios = null;

        try {
            fos = new FileOutputStream(destImageFile);
            ios = ImageIO.createImageOutputStream(fos);

            writer.setOutput(ios);

            // Null stream metadata lets the writer use its defaults, and a null writeParam
            // likewise means default write settings.
            writer.write(null, new IIOImage(imageToSave, thumbnails, metaData), writeParam);
            logger.debug("Wrote image using ImageIO: " + destImageFile);

        } catch (Exception e) {
            throw new PGException("Failed to write image to file: " + destImageFile + " Cause: " + e, e);
        } finally {
            // Close errors are logged rather than thrown so they do not replace an exception
            // already on its way out.
            if (ios != null) {
                try {
                    ios.close();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }
            // The writer is disposed even on failure, so callers cannot reuse it after this
            // method.
            writer.dispose();
        }
    }

    /**
     * 
     * @param imageToSave
     * @param destFile
     * @param imageMagick
     * @param params
     *            can be null;
     */
    public void saveViaImageMagick(RenderedImage imageToSave, File destFile, IImageMagickService imageMagick,
            IImageMagickOutputParameter params) {
        // A RenderedImage that is not a BufferedImage cannot be handed to the service, so this
        // returns without writing and without throwing.
        if (imageMagick == null || !(imageToSave instanceof BufferedImage)) {
            logger.debug("Skipped retrying failed image write using ImageMagick. Image to save was: " + imageToSave
                    + "   ImageMagick service was: " + imageMagick);
            return;
        }

        try {
            imageMagick.writeImage((BufferedImage) imageToSave, destFile, params);
            logger.debug("Wrote image using ImageMagick: " + destFile);
        } catch (Exception e) {
            throw new PGException("Failed to write image using ImageMagick: " + destFile + "   Cause: " + e, e);
        }
    }

}
