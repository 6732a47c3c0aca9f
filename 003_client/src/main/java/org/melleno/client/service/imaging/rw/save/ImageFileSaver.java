/*
 * Writes a rendered image to a file, picking the format from the destination's extension and
 * refusing paths the dcraw service recognises as RAW. The strategies come from a
 * SaveImageStrategyFactory built with the bootstrap's ImageIO settings. Each is tried in order:
 * any existing file is deleted first and the loop stops at the first strategy that does not throw.
 * If none succeeds, the first failure is rethrown inside a PGException.
 */
package org.melleno.client.service.imaging.rw.save;

import java.awt.image.RenderedImage;
import java.io.File;

import javax.imageio.metadata.IIOMetadata;

import org.melleno.client.PGCore;
import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.service.dcraw.IDcrawService;
import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.rw.save.parameter.ISaveImageParameter;
import org.melleno.client.service.imaging.rw.save.parameter.SaveImageParameter;
import org.melleno.client.service.imaging.rw.save.strategy.ISaveImageStrategy;
import org.melleno.client.service.imaging.rw.save.strategy.SaveImageStrategyFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saves an image file to disk.
 */
public class ImageFileSaver {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /** Default save parameters will be used. */
    public void save(RenderedImage imageToSave, IIOMetadata metadata, File destImageFile, String saveAsFileExtension) {
        // Delegates with a fresh SaveImageParameter; the format is then chosen from
        // destImageFile's own extension.
        save(imageToSave, new SaveImageParameter(), destImageFile);
    }

    /**
     * Returns false when no dcraw service is available, so the RAW guard lets every path through
     * in that case.
     */
    private static boolean isRawFilePath(String imageFile) {
        IDcrawService service = PGCore.getInstance().getDcrawService();

        if (service != null) {
            return service.isRawFile(imageFile);
        } else {
            return false;
        }
    }

    public void save(RenderedImage imageToSave, ISaveImageParameter inputSaveParameter, File destImageFile) {
        PGAssert.assertNotNullParameter("imageToSave", imageToSave);
        PGAssert.assertNotNullParameter("destImageFile", destImageFile);

        // Get the file extension of the file to write.
        FilenameUtility filenameUtil = new FilenameUtility();
        String destFilePath = destImageFile.getAbsolutePath();
        String fileExtension = filenameUtil.getFilenameExtension(destFilePath, false);

        // A destination without an extension cannot be mapped to a writer, so the save stops
        // before any strategy runs.
        if (PGStringUtility.isEmptyString(fileExtension)) {
            throw new PGException("No output image extension found for destImageFile: " + destImageFile);
        }

        // Don't allow RAW files to be written.
        if (isRawFilePath(destImageFile.getAbsolutePath())) {
            throw new PGException("Writing RAW files is not supported. File to write has a RAW extension: "
                    + destImageFile);
        }

        PGBootstrap pgBootstrap = PGBootstrap.getInstance();
        ImageIoSettings imageIoSettings = pgBootstrap.getImageIoSettings();

        // The first failure is kept because a later fallback error may hide the real cause.
        Exception imageWriteException = null; // store the first exception
        boolean success = false;
        SaveImageStrategyFactory factory = new SaveImageStrategyFactory(imageIoSettings);
        ISaveImageStrategy[] writerStrategies = factory.createSaveImageStrategy(fileExtension);
        PGAssert.assertNotNull("Save strategies cannot be null", writerStrategies);

        for (ISaveImageStrategy writer : writerStrategies) {
            try {
                // The delete runs before every attempt, so a partial file left by a failed
                // strategy is removed before the next one writes.
                if (destImageFile.exists()) {
                    logger.debug("Image file to write already exists. Attempting delete before write. {}",
                            destImageFile);
                    destImageFile.delete();
                }
                writer.saveImage(imageToSave, inputSaveParameter, destImageFile);
                success = true;
            } catch (Exception e) {
                if (imageWriteException == null) {
                    imageWriteException = e;
                }

                logger.warn("Save strategy failed to write image file: " + destImageFile + "  Strategy: "
                        + writer + " Cause: " + e.getMessage(),
                        e);
                continue;
            }

            // Success ends the loop, so later strategies are tried only after a failure.
            if (success) {
                break;
            }
        }

        // Also reached when the factory returned an empty array; the cause is then null.
        if (!success) {
            throw new PGException("Failed to write image to file: " + destImageFile + " Cause: "
                    + imageWriteException, imageWriteException);
        }
    }
}
