/*
 * Builds an image container holding a JPEG's embedded thumbnail, its metadata, or both, by calling
 * the Jhead service taken from the core singleton. For a thumbnail, Jhead first writes it to a
 * temporary file. That file is then read back as pixel data through strategies from
 * LoadImageStrategyFactory, each tried in turn until one returns a container.
 * getRecommendedTimeout sums the Jhead process timeouts that match the requested parts, so callers
 * can bound the external calls.
 */
package org.melleno.client.service.imaging.rw.load.strategy;

import java.awt.image.BufferedImage;
import java.io.File;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.model.image.handle.FilesystemImageHandle;
import org.melleno.client.service.imaging.ImageExtensions;
import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.load.parameter.LoadImageParameter;
import org.melleno.client.service.imaging.rw.timeouts.IImageRwTimeouts;
import org.melleno.client.service.jhead.IJheadService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads embedded thumbnails and metadata via Jhead.
 */
public class JheadLoadImageStrategy implements ILoadImageStrategy {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * If an embedded thumbnail or metadata was requested, the corresponding
     * objects will be loaded and assigned to the resulting image container.
     */
    @Override
    public IImageContainer loadImage(File imageFile, String fileExtension, ILoadImageParameter imageLoadParameter,
            ImageIoSettings imageIoSettings) {

        // At least one of the two flags must be set; a request for only pixel data fails here
        // rather than returning an empty container.
        if (!imageLoadParameter.isLoadingEmbeddedThumbnail() && !imageLoadParameter.isLoadingMetadata()) {
            throw new PGException("Jhead can only load embedded thumbnails and metadata but no embedded thumbnail or "
                    + "metadata was requested to load.");
        }

        // The service lives on the PGCore singleton, so it must be initialised before any load
        // reaches this strategy.
        IJheadService jheadService = PGCore.getInstance().getJheadService();
        if (jheadService == null) {
            throw new PGException(IJheadService.class.getSimpleName() + " not initialized");
        }

        BufferedImage embeddedThumbnail = null;

        if (imageLoadParameter.isLoadingEmbeddedThumbnail()) {
            File dirEmbeddedThumbnails = PGBootstrap.getInstance().getDirectoryService()
                    .getTempDirectory("embthumbs");
            // The temporary thumbnail keeps the source file's bare name inside the shared
            // "embthumbs" directory. Two images with the same name in different folders therefore
            // map to the same temporary path.
            File embeddedThumbnailFile = new File(dirEmbeddedThumbnails, imageFile.getName());

            PerformanceData pd = new PerformanceData(this);
            pd.begin("extract embedded thumbnail via jhead");
            // Jhead writes the thumbnail to embeddedThumbnailFile; the file is read back from disk
            // just below.
            jheadService.extractEmbeddedThumbnail(imageFile, embeddedThumbnailFile);
            pd.end();

            IImageContainer thumbnailLoadResult = loadThumbnailImage(embeddedThumbnailFile, imageIoSettings);
            // A null container means every pixel-data strategy failed or was skipped, because the
            // loader logs each failure and returns null.
            if (thumbnailLoadResult == null || (thumbnailLoadResult.getDisplayableImage() == null)) {
                throw new PGException("Extracted embedded image thumbnail but failed to load the resulting "
                        + "thumbnail image. Thumbnail file was: " + embeddedThumbnailFile + "  Original iamge file: "
                        + imageFile);
            }

            embeddedThumbnail = thumbnailLoadResult.getDisplayableImage();
        }

        IImageMetadata metadata = null;
        // Metadata is loaded from the original file, not the extracted thumbnail, and runs after
        // the thumbnail step when both are requested.
        if (imageLoadParameter.isLoadingMetadata()) {
            PerformanceData pd = new PerformanceData(this);
            pd.begin("load metadata via jhead");
            metadata = jheadService.loadMetadata(imageFile);
            pd.end();

            if (metadata == null) {
                throw new PGException("Failed to load metadata via jhead. Returned metadata was null.");
            }
        }

        // Only the path, metadata and thumbnail are set; a part that was not requested stays null.
        ImageContainer result = new ImageContainer();
        result.setImagePath(imageFile.getAbsolutePath());
        result.setImageMetadata(metadata);
        result.setEmbeddedThumbnail(embeddedThumbnail);
        return result;
    }

    /**
     * Reads the extracted thumbnail as an ordinary JPEG. Each factory strategy is tried in order,
     * and the first non-null container wins. Returns null when all of them fail.
     */
    private IImageContainer loadThumbnailImage(File imageFile, ImageIoSettings imageIoSettings) {
        LoadImageParameter loadParameter;
        {
            // The request asks only for a displayable image, so the factory below treats this as a
            // plain pixel-data load.
            loadParameter = new LoadImageParameter(new FilesystemImageHandle(imageFile));
            loadParameter.setLoadingEmbeddedThumbnail(false);
            loadParameter.setLoadingMetadata(false);
            loadParameter.setLoadingDisplayableImage(true);
        }

        /*
         * The extracted thumbnail is loaded as a jpeg, using the primary jpeg
         * file extension.
         */
        ImageExtensions iExtensions = new ImageExtensions();
        // The thumbnail file is named after the source image, so its own extension is not used;
        // the primary JPEG extension picks the strategies instead.
        String thumbnailImageJpegExtension = iExtensions.getPrimaryJpegExtension();

        LoadImageStrategyFactory factory = new LoadImageStrategyFactory(imageIoSettings);
        ILoadImageStrategy[] strategies = factory.createLoadImageStrategy(thumbnailImageJpegExtension, loadParameter,
                LoadImageStrategyFactory.LoadImageStage.PixelData);
        // Throws PGException when the factory returned no strategies, so the loop below always has
        // at least one to try.
        factory.checkStrategies(strategies, imageFile);
        IImageContainer result = null;

        for (ILoadImageStrategy strategy : strategies) {
            // Skips this strategy and its subclasses, so reading the thumbnail can never recurse
            // back into Jhead.
            if (getClass().isAssignableFrom(strategy.getClass())) {
                logger.warn("When loading image pixel data, not thumbnails, a thumbnail load strategy was returned: "
                        + strategy.getClass());
                continue;
            }

            try {
                result = strategy.loadImage(imageFile, thumbnailImageJpegExtension, loadParameter, imageIoSettings);

                if (result != null) {
                    logger.debug("Loaded thumbnail image via: " + strategy.getClass().getSimpleName() + " for: "
                            + imageFile);
                    break;
                } else {
                    // Thrown inside the try so the catch below logs it and moves on to the next
                    // strategy, treating null like any other failure.
                    throw new PGException("loadImage returned null.");
                }
            } // eat it, we will try another service.
            catch (Exception e) {
                logger.warn("Failed to load thumbnail image via: " + strategy.getClass().getSimpleName() + " for: "
                        + imageFile + "  Cause: " + e, e);
            }
        }

        return result;
    }

    @Override
    public long getRecommendedTimeout(ILoadImageParameter loadParam, IImageRwTimeouts imageRwTimeouts) {
        // The result is a sum. With a thumbnail and metadata both requested, it is the thumbnail
        // timeout plus the metadata timeout; with no matching flag it is 0.
        long result = 0;

        // Any image-producing request is charged the embedded-thumbnail timeout, not only an
        // explicit thumbnail request.
        if (loadParam.isLoadingEmbeddedThumbnail() || loadParam.isLoadingDisplayableImage()
                || loadParam.isLoadingOriginalImage()) {
            result += imageRwTimeouts.getProcessTimeouts().getJheadLoadEmbeddedThumbTimeout();
        }

        if (loadParam.isLoadingMetadata()) {
            result += imageRwTimeouts.getProcessTimeouts().getJheadLoadMetadataTimeout();
        }

        return result;
    }
}
