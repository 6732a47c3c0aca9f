/*
 * Chooses which load strategies can handle a file extension for a given load stage, and splits a
 * load request into the stages it needs. Callers first ask createLoadImageStages for the stages,
 * then ask createLoadImageStrategy for each stage's ordered strategy array. checkStrategies turns
 * an empty array into an error. The settings passed at construction supply the extension tables
 * and supported suffixes; the optional progress monitor is handed only to the dcraw strategy.
 */
package org.melleno.client.service.imaging.rw.load.strategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.service.imaging.ImageExtensions;
import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageio.ImageReaderWriterPreferences;
import org.melleno.client.service.imaging.rw.ImageRwServicesSupport;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;

public class LoadImageStrategyFactory {

    /**
     * One stage per kind of data a load request can ask for.
     */
    public static enum LoadImageStage {
        Metadata, EmbeddedThumbnail, PixelData
    }

    /**
     * Answers whether an extension is handled by dcraw and whether ImageMagick and Jhead are
     * enabled.
     */
    private ImageRwServicesSupport servicesSupport = new ImageRwServicesSupport();
    /**
     * May be null; it is passed unchanged to each DcrawLoadImageStrategy created.
     */
    private IProgressMonitor progressMonitor;
    private ImageIoSettings settings;

    /**
     * See {@linkplain #LoadImageStrategyFactory(ImageIoSettings,
     * IProgressMonitor)}
     * 
     * @param imageIoSettings
     */
    public LoadImageStrategyFactory(ImageIoSettings imageIoSettings) {
        this(imageIoSettings, null);
    }

    /**
     * 
     * @param imageIoSettings
     *            the image reader/writer settings to use.
     * @param progressMonitor
     *            A progress monitor to pass to any relevant image read/write
     *            service; can be null.
     */
    public LoadImageStrategyFactory(ImageIoSettings imageIoSettings, IProgressMonitor progressMonitor) {
        this.settings = imageIoSettings;
        this.progressMonitor = progressMonitor;
    }

    /**
     * Returns strategies in order of preference, and an empty array when no strategy fits. A stage
     * whose matching request flag is unset also yields an empty array.
     */
    public ILoadImageStrategy[] createLoadImageStrategy(String fileExtension, ILoadImageParameter loadParameter,
            LoadImageStage loadStage) {
        List<ILoadImageStrategy> result = new ArrayList<ILoadImageStrategy>();

        if (LoadImageStage.Metadata.equals(loadStage)) {
            if (loadParameter.isLoadingMetadata()) {
                // Metadata is always assigned to the ExifTool strategy, whatever the extension.
                result.add(new ExifToolLoadImageStrategy());
            }
        } else if (LoadImageStage.EmbeddedThumbnail.equals(loadStage)) {
            if (loadParameter.isLoadingEmbeddedThumbnail()) {
                // RAW-style extensions go to dcraw before the JPEG test, so a dcraw-supported
                // extension never reaches Jhead.
                if (servicesSupport.isDcrawSupportedExtension(fileExtension)) {
                    result.add(new DcrawLoadImageStrategy(progressMonitor));
                } else if (getImageExtensions().isJpeg(fileExtension)) {
                    // A JPEG gets no thumbnail strategy at all when Jhead is disabled.
                    if (servicesSupport.isUsingJhead()) {
                        result.add(new JheadLoadImageStrategy());
                    }
                }
            }
        } else if (LoadImageStage.PixelData.equals(loadStage)) {
            // Pixel data ignores the request flags; the extension and the enabled services decide
            // alone.
            if (servicesSupport.isDcrawSupportedExtension(fileExtension)) {
                result.add(new DcrawLoadImageStrategy(progressMonitor));
            } else {
                // ImageMagick is added before ImageIO, so callers that iterate in order try it
                // first and fall back to ImageIO.
                if (servicesSupport.isUsingImageMagick()) {
                    result.add(new ImageMagickLoadImageStrategy());
                }

                if (isSuffixSupported(fileExtension)) {
                    result.add(new ImageIOLoadImageStrategy());
                }

            }
        }

        return result.toArray(new ILoadImageStrategy[0]);
    }

    /**
     * Stages come out in a fixed order: Metadata, EmbeddedThumbnail, PixelData. Requesting both a
     * displayable and an original image still adds PixelData only once. A request with no flags
     * gives an empty array.
     */
    public LoadImageStage[] createLoadImageStages(ILoadImageParameter loadParameter) {
        List<LoadImageStage> result = new ArrayList<LoadImageStage>();

        if (loadParameter.isLoadingMetadata()) {
            result.add(LoadImageStage.Metadata);
        }

        if (loadParameter.isLoadingEmbeddedThumbnail()) {
            result.add(LoadImageStage.EmbeddedThumbnail);
        }

        if (loadParameter.isLoadingDisplayableImage() || loadParameter.isLoadingOriginalImage()) {
            result.add(LoadImageStage.PixelData);
        }

        return result.toArray(new LoadImageStage[0]);
    }

    /**
     * An empty array raises a PGException naming the file and hinting at an unknown format.
     */
    public void checkStrategies(ILoadImageStrategy[] readerStrategies, File readImageFile) {
        PGAssert.assertNotNull("ILoadImageStrategy[] cannot be null", readerStrategies);
        if (readerStrategies == null || readerStrategies.length == 0) {
            throw new PGException("Failed to load image: " + readImageFile
                    + "  No load strategies were found for that filename extension. (Possibly an unknown image format.)");
        }
    }

    /**
     * Asks the reader/writer preferences in the constructor's settings whether a reader exists for
     * the suffix.
     */
    private boolean isSuffixSupported(String fileExtension) {
        ImageReaderWriterPreferences prefs = settings.getImageReaderWriterPreferences();
        return prefs.isSupportedSuffix(fileExtension);
    }

    private ImageExtensions getImageExtensions() {
        return settings.getImageExtensions();
    }

}
