/*
 * Loads one image handle in stages and hands out quick interim images before slower ones. run()
 * picks one of three paths from the load parameter: original image, displayable image, or embedded
 * thumbnail only. Each path tries the in-memory thumbnail, then rendered image cache entries, then
 * the image file, and checks for cancellation between steps. Interim containers go to the data
 * listener through notifyInterimImage, and progress text goes to the status listener through
 * notifyStatus. A displayable load from file sets savePending, which finish() reads to write
 * scaled previews into the rendered image cache, so finish() depends on state left by run().
 */
package org.melleno.client.service.imaging.imageservice.work;

import java.awt.image.BufferedImage;

import javax.media.jai.PlanarImage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGCanceledException;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.thumbnail.EmbeddedThumbnailRotateHelper;
import org.melleno.client.model.thumbnail.IThumbnailProvider;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.imaging.conversion.ImageConverter;
import org.melleno.client.service.imaging.imageservice.DisplayableImageQuality;
import org.melleno.client.service.imaging.imageservice.DisplayablePreviewSizes;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageContainerMutable;
import org.melleno.client.service.imaging.imageservice.IImageData;
import org.melleno.client.service.imaging.imageservice.IImageDataListener;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.imageservice.ImageData;
import org.melleno.client.service.imaging.imageservice.ImageDataSource;
import org.melleno.client.service.imaging.imageservice.ImageProcessorHelper;
import org.melleno.client.service.imaging.imageservice.LoadImageParameterFactory;
import org.melleno.client.service.imaging.imageservice.status.IImageStatusListener;
import org.melleno.client.service.imaging.imageservice.status.ImageStatus;
import org.melleno.client.service.imaging.legacy.ImageResize;
import org.melleno.client.service.imaging.rendercache.IRenderedImageCache;
import org.melleno.client.service.imaging.rendercache.IRenderedImageCacheKeyMutable;
import org.melleno.client.service.imaging.rendercache.RenderedImageCacheEntryType;
import org.melleno.client.service.imaging.rendercache.RenderedImageCacheHelper;
import org.melleno.client.service.imaging.rw.load.ImageFileLoader;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.load.parameter.LoadImageParameter;
import org.melleno.client.service.imaging.rw.save.parameter.ISaveImageParameterMutable;
import org.melleno.client.service.imaging.rw.timeouts.IImageRwTimeouts;
import org.melleno.client.service.publishing.ResizeSpec;

/**
 * Uses the inherited load parameter, progress monitor, logger, cancellation checks and image data
 * slot of AbstractImageWork, which this class fills in run().
 */
public final class LoadImageWork extends AbstractImageWork {

    /**
     * Set true only by loadDisplayableFromFile and set false on the cache early return; finish()
     * saves previews only while it is true.
     */
    private boolean savePending;
    /**
     * Defaults to false and is changed only by enableCache; when true, run() may return early if
     * every displayable cache size already exists.
     */
    private boolean useCache;
    private IImageDataListener dataListener;
    /**
     * Its checkRaw answer decides whether an original is written to the cache, whether embedded
     * thumbnails are tried, and which metadata rotates an embedded thumbnail.
     */
    private RawFileDetector cacheValidator = new RawFileDetector();
    /**
     * Taken once from the PGCore singleton when the work is built; saveRenderedSize is the only
     * method that checks it for null.
     */
    private IRenderedImageCache renderedImageCache = PGCore.getInstance().getRenderedImageCache();
    /**
     * Passed to LoadImageParameterFactory when building the blocking parameter that reads an
     * embedded thumbnail from the file.
     */
    private IImageRwTimeouts timeouts;
    private IImageStatusListener statusListener;

    /**
     * Both listeners may be null: notifyInterimImage and notifyStatus return early without them,
     * and the status text is still logged at debug level.
     */
    public LoadImageWork(ILoadImageParameter loadImageParameter, IImageDataListener dataListener, IImageRwTimeouts timeouts, IImageStatusListener statusListener) {
        super(loadImageParameter);

        this.dataListener = dataListener;
        this.timeouts = timeouts;
        this.statusListener = statusListener;
    }

    /**
     * The result is stored with setImageData: a container with image data, or null when no path
     * produced a container and metadata was not requested.
     */
    @Override
    public void run(IProgressMonitor progressMonitor) {

        // Kept in the inherited field so the file loaders and finish() report to the same monitor;
        // it may be null and every use checks for that.
        this.progressMonitor = progressMonitor;

        IImageContainer imageContainer = null;
        ILoadImageParameter imageParam = getLoadParameter();
        IImageHandle imageHandle = imageParam.getImageHandle();

        // Every later step builds cache keys and loader parameters from this handle, so a null
        // handle is rejected before any work starts.
        PGAssert.assertNotNull("imageHandle cannot be null", imageHandle);

        if (progressMonitor != null) {
            // UNKNOWN is used because the number of stages depends on which cache entries are
            // found.
            progressMonitor.beginTask("Loading image data for " + imageHandle, IProgressMonitor.UNKNOWN);
        }

        // Return as early as possible if all potential data has been cached + valid
        if (isUsingCache()) {
            // Finds out whether every preview size from DisplayablePreviewSizes already has a
            // cache entry for this handle.
            RenderedImageCacheHelper renderedHelper = new RenderedImageCacheHelper(this.renderedImageCache);
            boolean allRenderedImageCacheEntriesPresent =
                    renderedHelper.isEveryDisplayableImageCacheEntryPresent(imageHandle, DisplayablePreviewSizes.getDisplayableRenderedImageCacheSizes());
            if (allRenderedImageCacheEntriesPresent) {
                this.logger.debug("All rendered image cache entries are present for: {}", imageHandle);
                // No updates to rendered image cachedata
                this.savePending = false;
                // The early return skips setImageData entirely, and with savePending false
                // finish() writes nothing to the cache.
                return;
            }
        }

        // ////////////////////////////////////////////
        // Loading the original (high res) image file
        // ////////////////////////////////////////////
        if (imageParam.isLoadingOriginalImage()) {
            // Shared caching operations for both embedded & distilled original image
            checkCanceled(imageHandle);
            // The in-memory thumbnail is shown first because it costs no disk access; failures
            // inside it are only logged.
            loadThumbnailFromMemory(imageParam);

            checkCanceled(imageHandle);
            // A preview found here is also sent to the data listener as an interim image, and when
            // it exists the embedded thumbnail step below is skipped.
            IImageContainerMutable cachedPreview = findNearestPreview(imageParam);

            checkCanceled(imageHandle);
            if (cachedPreview == null) {
                // The embedded thumbnail is tried only when no cached preview exists, checkRaw
                // passes and the handle needs no image processing.
                boolean rawAndUpToDate = this.cacheValidator.checkRaw(imageHandle);
                if (rawAndUpToDate && !new ImageProcessorHelper().isImageProcessingRequired(imageHandle)) {
                    // Only directly use the embedded thumbnail (if we have one)
                    // if NO processing is required. This ensures that the photo
                    // displays quickly if we have have an existing embedded
                    // thumbnail cache entry.
                    notifyStatus(WorkStatusMessage.LoadingFromCache);
                    // This container only decides whether to fall back to the file; the thumbnail
                    // reaches callers through the interim notification, not as the result.
                    IImageContainer container = readEmbeddedThumbnailFromCache(imageHandle, imageParam);
                    checkCanceled(imageHandle);
                    if (container == null) {
                        loadEmbeddedThumbnailFromFile(imageParam);
                    }
                }
            }

            checkCanceled(imageHandle);
            // A cached Original entry avoids decoding the file; on a miss the file is loaded and,
            // when checkRaw passes, its original is written to the cache.
            IImageContainer container = readOriginalFromCache(imageParam);

            checkCanceled(imageHandle);
            if (container == null) {
                container = loadOriginalFromFile(imageParam);
            }

            // On this path the result holds the original image with no displayable image, because
            // loadOriginalFromFile clears it.
            imageContainer = container;
        }
        // ////////////////////////////////////////////
        // Loading the displayable image
        // ////////////////////////////////////////////
        else if (imageParam.isLoadingDisplayableImage()) {
            // Shared caching operations for both embedded* & original image

            checkCanceled(imageHandle);
            loadThumbnailFromMemory(imageParam);

            checkCanceled(imageHandle);
            // Status is sent before the cache lookups so the listener sees activity even when a
            // cache hit makes the rest fast.
            notifyStatus(WorkStatusMessage.LoadingFromCache);
            IImageContainerMutable cachedPreview = findNearestPreview(imageParam);

            checkCanceled(imageHandle);
            IImageContainer container = null;

            // For a sized request the nearest cached preview is accepted as the result, with
            // PreviewMedium quality, and the displayable cache entry and file load are skipped.
            if (imageParam.getRequestedDisplayableImageSize() != null) {
                // Return best cachedPreview if this is the best thumbnail we have
                container = cachedPreview;
            }

            checkCanceled(imageHandle);
            if (container == null) {
                // Reached for unsized requests or when no preview exists; a hit comes back marked
                // Original quality from the rendered image cache.
                container = readDisplayableFromCache(imageParam);
            }

            checkCanceled(imageHandle);
            // The embedded thumbnail is shown only as an interim image here; container stays null,
            // so the file load below still runs.
            if (container == null && !new ImageProcessorHelper().isImageProcessingRequired(imageHandle)) {
                // Only directly use the embedded thumbnail (if we have one)
                // if NO processing is required. This ensures that the photo
                // displays quickly if we have have an existing embedded
                // thumbnail cache entry.
                boolean rawAndUpToDate = this.cacheValidator.checkRaw(imageHandle);
                if (rawAndUpToDate) {
                    notifyStatus(WorkStatusMessage.LoadingFromCache);
                    IImageContainer cachedEmbeddedThumbnail = readEmbeddedThumbnailFromCache(imageHandle, imageParam);
                    checkCanceled(imageHandle);
                    if (cachedEmbeddedThumbnail == null) {
                        loadEmbeddedThumbnailFromFile(imageParam);
                    }
                }
            }

            checkCanceled(imageHandle);
            if (container == null) {
                // Only this branch reaches loadDisplayableFromFile, which sets savePending so
                // finish() saves preview sizes from the result.
                container = loadDisplayableFromFile(imageParam);
            }

            imageContainer = container;
        }
        // ////////////////////////////////////////////
        // Loading only the embedded thumbnail image
        // ////////////////////////////////////////////
        else if (imageParam.isLoadingEmbeddedThumbnail()) {
            // The embedded-thumbnail-only path reads the cache first and reads the file only on a
            // miss; a file read also stores the rotated thumbnail in the cache.
            checkCanceled(imageHandle);
            IImageContainer result = readEmbeddedThumbnailFromCache(imageHandle, imageParam);

            checkCanceled(imageHandle);
            if (result == null) {
                result = loadEmbeddedThumbnailFromFile(imageParam);
            }
            imageContainer = result;
        }

        // Metadata already in the container is reused; otherwise it is loaded separately, and an
        // empty ImageContainer is created so a metadata-only request still yields image data.
        if (imageParam.isLoadingMetadata()) {
            IImageMetadata imageMetadata = null;
            if (imageContainer != null) {
                imageMetadata = imageContainer.getImageMetadata();
            }
            else {
                imageContainer = new ImageContainer();
            }

            // The cast requires the container to implement IImageContainerMutable; a null result
            // from loadMetadataOnly is stored as null.
            if (imageMetadata == null) {
                imageMetadata = loadMetadataOnly(imageParam);
                ((IImageContainerMutable) imageContainer).setImageMetadata(imageMetadata);
            }
        }

        // The result is wrapped in ImageData with the handle so listeners and getImageData() see a
        // single object.
        if (imageContainer != null) {
            ImageData imageData = new ImageData(imageHandle);
            imageData.setImageContainer(imageContainer);
            this.setImageData(imageData);
        } else {
            this.setImageData((IImageData) null);
        }
    }

    /**
     * Runs ImageFileLoader with the given parameter, times it with PerformanceData, and returns
     * only the metadata, or null when the loader returns no container.
     */
    private IImageMetadata loadMetadataOnly(ILoadImageParameter imageParam) {

        IImageHandle imageHandle = imageParam.getImageHandle();

        LoadImageParameter metadataParam = new LoadImageParameter(imageHandle);
        metadataParam.setLoadingMetadata(true);

        ImageFileLoader loader = new ImageFileLoader();

        // The begin and end calls bracket only the loader call, so the logged time is the file
        // read alone.
        PerformanceData data = new PerformanceData();
        data.begin(this, "ImageFileLoader.loadImage() for metadata only (total load time)");
        IImageContainer container = loader.loadImage(imageParam);
        data.end();

        if (container == null) {
            return null;
        }

        IImageMetadata metadata = container.getImageMetadata();

        return metadata;
    }

    /**
     * Runs after run() and uses the savePending flag and image data it left. A canceled work
     * returns at once, skipping both the cache writes and progressMonitor.done().
     */
    @Override
    public void finish() {
        // If the job is canceled, do nothing.
        if (isCanceled()) {
            return;
        }

        if (this.savePending) {
            ILoadImageParameter imageParam = getLoadParameter();
            IImageHandle imageHandle = imageParam.getImageHandle();
            IImageData imageData = getImageData();
            // Image data is null when run() produced no container, for example after the cache
            // early return, so there is nothing to save.
            if (imageData != null) {
                IImageContainer imageContainer = imageData.getImageContainer();

                // Previews are only saved from a displayable image of at least original quality
                boolean hasDisplayable = imageContainer.getDisplayableImage() != null;
                boolean isDisplayableNoLowerQuality = false;
                // A null quality counts as too low, so cached previews come only from images known
                // to be at least Original quality.
                if (hasDisplayable &&
                        (imageContainer.getDisplayableImageQuality() != null) &&
                        imageContainer.getDisplayableImageQuality().isEqualOrBetterQuality(DisplayableImageQuality.Original)) {
                    isDisplayableNoLowerQuality = true;
                }

                // Previews are written only when the load parameter asks for it, even if a full
                // quality displayable image exists.
                if (isDisplayableNoLowerQuality && imageParam.isSavingPreviews()) {
                    notifyStatus(WorkStatusMessage.SavingToCache);
                    saveDisplayableSizes(imageHandle, imageContainer);
                }
            }
        }

        if (progressMonitor != null) {
            progressMonitor.done();
        }
    }

    /**
     * Looks up the full-size Original entry; a null image size on the key selects the entry that
     * has no fixed preview size.
     */
    private IImageContainerMutable readOriginalFromCache(ILoadImageParameter loaderParam) {
        IRenderedImageCacheKeyMutable renderedImageKey = this.renderedImageCache.createRenderedImageCacheKeyMutable(loaderParam.getImageHandle());
        renderedImageKey.setRenderedImageCacheEntryType(RenderedImageCacheEntryType.Original);
        renderedImageKey.setImageSize(null);

        BufferedImage image = this.renderedImageCache.getImage(renderedImageKey);
        if (image == null) {
            return null;
        }

        //
        // A cache entry for the original (full size) image exists!
        //

        IImageContainerMutable result = new ImageContainer();
        // The path and rendered image index are copied from the key so the container can be tied
        // back to its cache entry.
        result.setImagePath(renderedImageKey.getImageHandle().getName());
        result.setRenderedImageIndex(renderedImageKey.getRenderedImageIndex());

        // The cache returns a BufferedImage, but containers hold the original as a PlanarImage, so
        // it is converted before it is stored.
        ImageConverter converter = new ImageConverter();
        PlanarImage planar = converter.convertToPlanarImage(image);
        result.setOriginalImage(planar);
        result.setOriginalImageSource(ImageDataSource.RenderedImageCache);

        return result;
    }
    /**
     * Same lookup as readOriginalFromCache, but for the full-size Displayable entry; the hit is
     * returned as the displayable image and no original is set.
     */
    private IImageContainerMutable readDisplayableFromCache(ILoadImageParameter loaderParam) {
        IRenderedImageCacheKeyMutable renderedImageKey = this.renderedImageCache.createRenderedImageCacheKeyMutable(loaderParam.getImageHandle());
        renderedImageKey.setRenderedImageCacheEntryType(RenderedImageCacheEntryType.Displayable);
        renderedImageKey.setImageSize(null);

        BufferedImage image = this.renderedImageCache.getImage(renderedImageKey);
        if (image == null) {
            return null;
        }

        //
        // A cache entry for the displayable image exists!
        //

        IImageContainerMutable result = new ImageContainer();
        result.setImagePath(renderedImageKey.getImageHandle().getName());
        result.setRenderedImageIndex(renderedImageKey.getRenderedImageIndex());

        result.setDisplayableImage(image);
        // Marked Original quality, so if this container later reaches finish(), the quality test
        // there would accept it.
        result.setDisplayableImageQuality(DisplayableImageQuality.Original);
        result.setDisplayableImageSource(ImageDataSource.RenderedImageCache);

        return result;
    }

    /**
     * Turns the embedded thumbnail upright using the orientation read from the given metadata,
     * through EmbeddedThumbnailRotateHelper.
     */
    private static BufferedImage rotateThumbnail(IImageHandle imageHandle, BufferedImage thumbnail, IImageMetadata metadata) {
        EmbeddedThumbnailRotateHelper rotateHelper = new EmbeddedThumbnailRotateHelper();
        BufferedImage workingThumbnail = rotateHelper.rotateByOrientation(imageHandle, thumbnail, metadata);
        return workingThumbnail;
    }

    /**
     * Loads the displayable cache entry at the nearest cached size and passes it to the data listener
     * as an interim image.
     */
    private IImageContainerMutable findNearestPreview(ILoadImageParameter loaderParam) {
        IRenderedImageCacheKeyMutable renderedImageKey = this.renderedImageCache.createRenderedImageCacheKeyMutable(loaderParam.getImageHandle());
        // The placeholder size lets findNearestSize search among the Displayable entries for this
        // handle; the key is then resized to the match before the read.
        renderedImageKey.setImageSize(new PGSize(1, 1));  // Size used to look up the nearest cached size
        renderedImageKey.setRenderedImageCacheEntryType(RenderedImageCacheEntryType.Displayable);

        PGSize nearestSize = this.renderedImageCache.findNearestSize(renderedImageKey, false);
        // No Displayable entry at any size means no interim preview, and callers then go on to the
        // embedded thumbnail or the file.
        if (nearestSize == null) {
            return null;
        }

        renderedImageKey.setImageSize(nearestSize);
        // The entry can still come back null even though findNearestSize reported a size, so that
        // case is treated as a miss.
        BufferedImage image = this.renderedImageCache.getImage(renderedImageKey);

        if (image == null) {
            return null;
        }

        /*** Display image is available! Set the image and notify the UI ***/
        this.logger.debug("Loaded rendered image at nearest size {} for {}.", nearestSize, loaderParam.getImageHandle());
        IImageContainerMutable result = new ImageContainer();
        result.setImagePath(renderedImageKey.getImageHandle().getName());
        result.setDisplayableImage(image);

        // Tagged PreviewMedium whatever size matched, so finish() will never save previews from
        // this container.
        result.setDisplayableImageQuality(DisplayableImageQuality.PreviewMedium);
        result.setDisplayableImageSource(ImageDataSource.RenderedImageCache);

        result.setRenderedImageIndex(renderedImageKey.getRenderedImageIndex());

        // Sent as an interim image before returning, so the UI can show it while slower stages
        // run.
        notifyInterimImage(result, loaderParam);

        return result;
    }

    /**
     * Loads the original from the file and returns a copy that holds only the original, with the
     * displayable image and quality cleared. When checkRaw passes, the original is also written to
     * the cache; a failed write is logged and does not fail the load.
     */
    private IImageContainer loadOriginalFromFile(ILoadImageParameter loaderParam) {
        IImageContainer originalImageContainer = null;

        IImageHandle imageHandle = loaderParam.getImageHandle();
        checkCanceled(imageHandle);

        notifyStatus(WorkStatusMessage.LoadingOriginalImage);

        ImageFileLoader imageLoader = new ImageFileLoader();
        ILoadImageParameter loadParam = getLoadParameter();

        PerformanceData performanceData = new PerformanceData();
        performanceData.begin(this, "imageLoader.loadImage (total load time) " + loadParam.getMessage());

        // Passes the progress monitor so the loader reports on the same task that run() began.
        originalImageContainer = imageLoader.loadImage(loaderParam, this.progressMonitor);
        performanceData.end();

        // Wrapped with the ImageContainer copy constructor so source and displayable fields can be
        // set on the returned container.
        ImageContainer originalImageContainerMutable = new ImageContainer(originalImageContainer);
        originalImageContainerMutable.setOriginalImageSource(ImageDataSource.File);

        originalImageContainerMutable.setDisplayableImage(null);
        originalImageContainerMutable.setDisplayableImageQuality(null);

        // The cache is written only when an original was actually decoded and checkRaw passes.
        if ((originalImageContainerMutable.getOriginalImage() != null) &&
            this.cacheValidator.checkRaw(imageHandle)) {
            try {
                cacheOriginalImage(loaderParam, originalImageContainerMutable);
            } catch (Exception ex) {
                this.logger.error("Failed to update the RenderedImageCache or recreate thumbnail for {}", imageHandle, ex);
            }
        }

        return originalImageContainerMutable;
    }

    /**
     * Loads from the file, then processes the displayable image at full size, or scales it to the
     * requested size before processing. It marks the result Original quality from File, may cache
     * the original, and sets savePending for finish().
     */
    private IImageContainer loadDisplayableFromFile(ILoadImageParameter loaderParam) {
        IImageContainer originalImageContainer = null;

        IImageHandle imageHandle = loaderParam.getImageHandle();
        checkCanceled(imageHandle);

        notifyStatus(WorkStatusMessage.LoadingOriginalImage);

        ImageFileLoader imageLoader = new ImageFileLoader();
        ILoadImageParameter loadParam = getLoadParameter();

        PerformanceData performanceData = new PerformanceData();
        performanceData.begin(this, "imageLoader.loadImage (total load time) " + loadParam.getMessage());
        originalImageContainer = imageLoader.loadImage(loaderParam, this.progressMonitor);
        performanceData.end();

        // Checked again after the slow file read so a canceled job skips processing and cache
        // writes.
        checkCanceled(imageHandle);

        // Process the loaded displayable image, scaling it first
        // if a displayable image size was requested.
        if (originalImageContainer.getDisplayableImage() != null) {
            BufferedImage originalImage = originalImageContainer.getDisplayableImage();
            PGSize size = loaderParam.getRequestedDisplayableImageSize();
            BufferedImage processedDisplayable;

            ImageProcessorHelper processHelper = new ImageProcessorHelper();

            if (size == null) {
                processedDisplayable = processHelper.processImage(imageHandle, originalImage);
                originalImageContainer = new ImageContainer(originalImageContainer);
                ((ImageContainer) originalImageContainer).setDisplayableImage(processedDisplayable);
            } else {

                // Scale factor comes from the source and requested dimensions, and is used both
                // for resampling and for the scaled processing step.
                double scale = processHelper.calculateTargetScale(originalImage.getWidth(),
                        originalImage.getHeight(),
                        size.getWidth(),
                        size.getHeight());

                ImageConverter imageConverter = new ImageConverter();

                // Order matters: scaling runs first on a PlanarImage, then
                // processScaledOriginalImage applies the handle's processing to the smaller image
                // at the same scale, then the result is converted back.
                PlanarImage originalPlanar = imageConverter.convertToPlanarImage(originalImage);
                originalPlanar = processHelper.scaleImage(originalPlanar, scale);
                originalPlanar = processHelper.processScaledOriginalImage(imageHandle, originalPlanar, scale);
                BufferedImage scaled = imageConverter.convertToBufferedImage(originalPlanar);

                // A new container is made with the copy constructor so the scaled image is set on
                // a copy rather than on the container the loader returned.
                originalImageContainer = new ImageContainer(originalImageContainer);
                ((ImageContainer) originalImageContainer).setDisplayableImage(scaled);
            }
        }
        ((ImageContainer) originalImageContainer).setDisplayableImageSource(ImageDataSource.File);
        ((ImageContainer) originalImageContainer).setDisplayableImageQuality(DisplayableImageQuality.Original);

        ((ImageContainer) originalImageContainer).setOriginalImageSource(ImageDataSource.File);

        // Same rule as loadOriginalFromFile: the original is cached only when checkRaw passes, and
        // any failure is logged without stopping the load.
        if ((originalImageContainer.getOriginalImage() != null) &&
                this.cacheValidator.checkRaw(imageHandle)) {
            try {
                // Update the original rendered image in the cache
                cacheOriginalImage(loaderParam, originalImageContainer);
            } catch (Exception ex) {
                this.logger.error("Failed to update the RenderedImageCache or recreate thumbnail for {}", imageHandle, ex);
            }
        }

        // Validate / update caches in finish()
        this.savePending = true;

        // The returned container is the one finish() later reads back through getImageData() when
        // savePending is set.
        return originalImageContainer;
    }

    /**
     * Reports the flag set by enableCache; run() reads it once, before any loading.
     */
    private boolean isUsingCache() {
        return this.useCache;
    }

    /**
     * True only when a displayable image exists and its quality is non-null and at least Original,
     * the same test finish() makes before saving previews.
     */
    private static boolean hasBetterDisplayable(IImageContainer container) {
        boolean hasDisplayable = container.getDisplayableImage() != null;
        boolean isDisplayableNoLowerQuality = false;
        if (hasDisplayable &&
                (container.getDisplayableImageQuality() != null) &&
                (container.getDisplayableImageQuality().isEqualOrBetterQuality(DisplayableImageQuality.Original))
        ) {
            isDisplayableNoLowerQuality = true;
        }
        // hasDisplayable is already part of the condition above, so the result equals
        // isDisplayableNoLowerQuality.
        boolean result = hasDisplayable && isDisplayableNoLowerQuality;
        return result;
    }

    /**
     * Saves the displayable image to the rendered image cache at every preview size
     * that is smaller than the displayable image.
     */
    private void saveDisplayableSizes(IImageHandle handle, final IImageContainer imageContainer) {
        // Null containers and containers with no displayable image save nothing and return without
        // error.
        if (imageContainer == null) {
            return;
        }

        if (imageContainer.getDisplayableImage() == null) {
            return;
        }

        try {

            BufferedImage newImage = imageContainer.getDisplayableImage();

            // A size is written when the image is larger in either dimension; for example a
            // 1600x1200 image gets a 1024x1024 entry (1600 > 1024), but no 2048x2048 entry.
            for (PGSize size : DisplayablePreviewSizes.getDisplayableRenderedImageCacheSizes()) {
                // Cancellation is checked before each size so a canceled job stops between
                // resizes; sizes already written stay in the cache.
                if (isCanceled()) {
                    break;
                }

                if ((newImage.getWidth() > size.getWidth()) ||
                        (newImage.getHeight() > size.getHeight())) {
                    if (isCanceled()) {
                        break;
                    }

                    saveRenderedSize(handle, imageContainer, size);
                }
            }

        } catch (Exception ex) {
            // Any failure ends the loop, leaving the sizes already written in place and the rest
            // unwritten; it is logged and not thrown.
            this.logger.error("Failed to update the rendered image cache for the loaded image: " + handle, ex);
        }
    }

    /**
     * Resizes the displayable image to the given size and saves it to the rendered image cache,
     * unless an entry for that size already exists.
     */
    private void saveRenderedSize(IImageHandle handle, IImageContainer imageContainer, PGSize imageSize) {
        // Callers must pass a container with a displayable image, since it is the source of the
        // resize.
        PGAssert.assertNotNull("Displayable image cannot be null in the image container.", imageContainer.getDisplayableImage());
        if (isCanceled()) {
            return;
        }

        // The field is null only if PGCore returned no cache at construction; the write is skipped
        // with a warning.
        if (this.renderedImageCache == null) {
            this.logger.warn("renderedImageCache is null (we are most likely shutting down). Ignoring writeToRenderedImageCache() request and returning.");
            return;
        }

        // The key uses index 0 and the target size; an existing entry is left alone, so repeated
        // loads do not resize again.
        IRenderedImageCacheKeyMutable cacheKey = this.renderedImageCache.createRenderedImageCacheKeyMutable(handle);
        cacheKey.setImageSize(imageSize);
        cacheKey.setRenderedImageIndex(0);

        if (this.renderedImageCache.containsImage(cacheKey)) {
            this.logger.debug("Skipped saving rendered image to cache: {} as the image already exists.", handle);
            return;
        }

        if (this.logger.isInfoEnabled()) {
            this.logger.debug("Saving rendered image to cache: " + handle + " at size " + imageSize + " to rendered image cache.");
        }

        BufferedImage imageToWrite;

        // Resizes through JAI to the target size, and checks cancellation once more before the
        // write.
        ResizeSpec resizeSpec = new ResizeSpec(imageSize.getWidth(), imageSize.getHeight());
        ImageResize resizer = new ImageResize();
        imageToWrite = resizer.resizeViaJAI(imageContainer.getDisplayableImage(), resizeSpec);
        if (isCanceled()) {
            return;
        }

        ISaveImageParameterMutable saveParam = this.renderedImageCache.createSaveImageParameter();
        // Previews are written at quality 80, lower than the 90 used for originals and the 100
        // used for embedded thumbnails.
        saveParam.setOutputQuality(80);

        this.renderedImageCache.putImage(cacheKey, imageToWrite, saveParam);
    }

    /**
     * Asks the thumbnail provider for an immediately available thumbnail and, if one exists, sends
     * it as a GeneratedThumbnail interim image. Any exception is logged as a warning, so this
     * stage never stops the load.
     */
    private void loadThumbnailFromMemory(ILoadImageParameter imageParam) {

        IImageContainerMutable result = null;

        try {

            IThumbnailProvider thumbnailProvider = PGCore.getInstance().getThumbnailProvider();
            BufferedImage bufferedImage = thumbnailProvider.createBufferedImageFromThumbnailImmediately(imageParam.getImageHandle());

            if (bufferedImage == null) {
                return;
            }

            result = new ImageContainer();
            result.setImagePath(imageParam.getImageHandle().getName());
            result.setDisplayableImage(bufferedImage);

            // Marked as a generated thumbnail
            result.setDisplayableImageQuality(DisplayableImageQuality.GeneratedThumbnail);
            result.setDisplayableImageSource(ImageDataSource.ThumbnailMemoryCache);

            // Index 0 matches the index used for the other cache keys this class writes.
            result.setRenderedImageIndex(0);

            notifyInterimImage(result, imageParam);

        } catch (Exception ex) {
            this.logger.warn("Failed to load thumbnail from memory cache for: {}", imageParam != null ? imageParam.getImageHandle() : null, ex);
        }
    }

    /**
     * Only original and displayable loads report status; embedded-thumbnail-only and metadata-only
     * loads send nothing, and a null message is ignored.
     */
    private void notifyStatus(WorkStatusMessage statusMessage) {
        if (statusMessage == null) {
            return;
        }

        ILoadImageParameter param = getLoadParameter();
        if ((param != null) &&
             (param.isLoadingOriginalImage() || param.isLoadingDisplayableImage())) {
            try {
                this.logger.debug("STATUS: {}", statusMessage.getText());

                // The text is logged before this check, so status still shows in the debug log
                // without a listener.
                if (this.statusListener == null) {
                    return;
                }

                ImageStatus status = new ImageStatus(this, statusMessage.getText(), param);
                this.statusListener.onStatusUpdate(status);
            } catch (Exception ex) {
                // Even a failure to log is swallowed, so a status update can never throw into the
                // loading code.
                try {
                    this.logger.warn("Failed to notify status listener.", ex);
                } catch (Exception ex2) {
                    // Do Nothing
                }
            }
        }
    }

    /**
     * Wraps the container in ImageData for the handle and passes it to the data listener; a
     * failing listener is logged so loading goes on.
     */
    private void notifyInterimImage(IImageContainerMutable imageContainer, ILoadImageParameter loaderParam) {
        if (this.dataListener == null) {
            return;
        }

        IImageHandle imageHandle = loaderParam.getImageHandle();
        ImageData imageData = new ImageData(imageHandle);
        imageData.setImageContainer(imageContainer);

        try {
            this.dataListener.onImageDataAvailable(imageData, loaderParam);
        } catch (Exception ex) {
            this.logger.warn("Failed to notify callback that interim image data is available. Callback: " + this.dataListener, ex);
        }

    }

    /**
     * Writes the original to the cache as a full-size Original entry at index 0 with quality 90. A
     * null original throws PGException, and any cache failure is rethrown as PGException, which
     * both file loaders catch and log.
     */
    private void cacheOriginalImage(ILoadImageParameter loaderParam, IImageContainer imageContainer) {
        IImageHandle imageHandle = loaderParam.getImageHandle();
        PGAssert.assertNotNull("imageHandle", imageHandle);
        PGAssert.assertNotNullParameter("imageContainer", imageContainer);
        if (imageContainer.getOriginalImage() == null) {
            throw new PGException ("Original image cannot be null on imageContainer. Handle: " + imageHandle);
        }

        try {
            // Fetches the cache from PGCore again here instead of using the renderedImageCache
            // field.
            IRenderedImageCache cache = PGCore.getInstance().getRenderedImageCache();
            IRenderedImageCacheKeyMutable key = cache.createRenderedImageCacheKeyMutable(loaderParam.getImageHandle());
            key.setImageSize(null);
            key.setRenderedImageIndex(0);
            key.setRenderedImageCacheEntryType(RenderedImageCacheEntryType.Original);

            // If an Original entry already exists, removeAllImages is called for the handle before
            // the new image is written.
            if (cache.containsImage(key)) {
                logger.warn("RenderedImageCache entry already exists for " + imageHandle.getName() + " (full size). Overwiting.");
                cache.removeAllImages(loaderParam.getImageHandle(), true);
            }

            ISaveImageParameterMutable saveParam = cache.createSaveImageParameter();
            saveParam.setOutputQuality(90);

            ImageConverter converter = new ImageConverter();
            // The PlanarImage original is converted back to a BufferedImage because the cache
            // stores BufferedImages.
            BufferedImage imageToWrite = converter.convertToBufferedImage(imageContainer.getOriginalImage());
            PGAssert.assertNotNull("imageToWrite cannot be null", imageToWrite);

            cache.putImage(key, imageToWrite, saveParam);
        } catch (Exception ex) {
            throw new PGException("Failed to add image container to " + IRenderedImageCache.class.getSimpleName() + " for RAW: " + imageHandle.getName() + " Cause: " + ex, ex);
        }
    }

    /**
     * Reads the embedded thumbnail from the cache and falls back to the file, with cancellation
     * checks between, as the embedded-thumbnail-only path in run() does.
     */
    private IImageContainer loadEmbeddedThumbnailFromCache() {
        ILoadImageParameter loaderParam = getLoadParameter();
        IImageHandle handle = loaderParam.getImageHandle();

        checkCanceled(handle);
        IImageContainer result = readEmbeddedThumbnailFromCache(handle, loaderParam);

        checkCanceled(handle);
        if (result == null) {
            result = loadEmbeddedThumbnailFromFile(loaderParam);
        }

        return result;
    }

    /**
     * Stores the already rotated thumbnail at quality 100, and only when no EmbeddedThumbnail
     * entry exists, so an existing entry is kept.
     */
    private void cacheEmbeddedThumbnail(IImageHandle handle, BufferedImage interimImage) {
        IRenderedImageCacheKeyMutable renderedImageKey = this.renderedImageCache.createRenderedImageCacheKeyMutable(handle);
        renderedImageKey.setRenderedImageCacheEntryType(RenderedImageCacheEntryType.EmbeddedThumbnail);

        if (!this.renderedImageCache.containsImage(renderedImageKey)) {
            ISaveImageParameterMutable saveParam = this.renderedImageCache.createSaveImageParameter();
            saveParam.setOutputQuality(100);
            this.renderedImageCache.putImage(renderedImageKey, interimImage, saveParam);
        }
    }

    /**
     * Returns an image container populated with an displayable image corresponding to an embedded thumbnail
     * from the rendered image cache, or null of the embedded thumbnail cache entry image cannot be found in the cache.
     *
     * @param handle The image handle that we should use to look up the embedded thumbnail from the cache
     * @param loaderParam The loader parameters (used for notification)
     * @return The image container if found, otherwise null
     */
    private IImageContainer readEmbeddedThumbnailFromCache(IImageHandle handle, ILoadImageParameter loaderParam) {
        // The key has only the EmbeddedThumbnail type set, so there is at most one such entry per
        // handle.
        IRenderedImageCacheKeyMutable renderedImageKey = this.renderedImageCache.createRenderedImageCacheKeyMutable(handle);
        renderedImageKey.setRenderedImageCacheEntryType(RenderedImageCacheEntryType.EmbeddedThumbnail);

        IImageContainerMutable result = null;

        // Notify observers if an interim embedded thumbnail is available
        try {
            BufferedImage interimImage = this.renderedImageCache.getImage(renderedImageKey);
            if (interimImage != null) {
                result = new ImageContainer();
                result.setImagePath(loaderParam.getImageHandle().getName());
                result.setRenderedImageIndex(0);
                result.setEmbeddedThumbnail(interimImage);
                result.setEmbeddedThumbnailSource(ImageDataSource.RenderedImageCache);

                // When the handle needs processing, only the embedded thumbnail is set and the
                // displayable image stays empty, so the raw thumbnail is never shown as a final
                // view.
                if (!new ImageProcessorHelper().isImageProcessingRequired(handle)) {
                    // Also set the embedded thumbnail as the displayable
                    result.setDisplayableImage(interimImage);
                    result.setDisplayableImageQuality(DisplayableImageQuality.EmbeddedThumbnail);
                    result.setDisplayableImageSource(ImageDataSource.RenderedImageCache);
                }

                notifyInterimImage(result, loaderParam);
            }
        } catch (Exception ex) {
            // A failed cache read returns null, so callers fall back to reading the thumbnail from
            // the file.
            this.logger.warn("Failed to load interim embedded thumbnail image from cache for: " + handle, ex);
        }

        return result;
    }

    /**
     * Reads the embedded thumbnail from the file with a blocking parameter, rotates it, sends it
     * as an interim image and caches it. Cancellation is rethrown; other failures are logged and
     * return null, as does a file with no embedded thumbnail.
     */
    private IImageContainer loadEmbeddedThumbnailFromFile(ILoadImageParameter loaderParam) {
        IImageHandle handle = loaderParam.getImageHandle();

        ILoadImageParameter embeddedParam = null;
        IImageContainer embeddedImageContainer = null;
        IImageContainerMutable interimImageContainer = null;

        // Directly load the embedded thumbnail from the file (fast)
        try {
            LoadImageParameterFactory factory = new LoadImageParameterFactory(this.timeouts);
            embeddedParam = factory.createLoadEmbeddedThumbnailParameterBlocking(handle);
            ImageFileLoader loader = new ImageFileLoader();
            embeddedImageContainer = loader.loadImage(embeddedParam, this.progressMonitor);

            if ((embeddedImageContainer != null) && (embeddedImageContainer.getEmbeddedThumbnail() != null)) {
                BufferedImage originalEmbedded = embeddedImageContainer.getEmbeddedThumbnail();

                BufferedImage workingThumbnail;
                // When checkRaw passes, the alternate metadata supplies the orientation; otherwise
                // the main image metadata is used.
                if (this.cacheValidator.checkRaw(handle)) {
                    workingThumbnail = rotateThumbnail(handle, originalEmbedded, embeddedImageContainer.getAltImageMetadata());
                } else {
                    workingThumbnail = rotateThumbnail(handle, originalEmbedded, embeddedImageContainer.getImageMetadata());
                }

                // The copy keeps the loader's other fields while the rotated thumbnail replaces
                // the embedded thumbnail as read from the file.
                interimImageContainer = new ImageContainer(embeddedImageContainer);
                interimImageContainer.setEmbeddedThumbnail(workingThumbnail);
                interimImageContainer.setEmbeddedThumbnailSource(ImageDataSource.File);

                if (!new ImageProcessorHelper().isImageProcessingRequired(handle)) {
                    // Also set the embedded thumbnail as the displayable
                    interimImageContainer.setDisplayableImage(workingThumbnail);
                    interimImageContainer.setDisplayableImageQuality(DisplayableImageQuality.EmbeddedThumbnail);
                    interimImageContainer.setDisplayableImageSource(ImageDataSource.File);
                }

                notifyInterimImage(interimImageContainer, loaderParam);

                // The rotated image is what gets cached, so readEmbeddedThumbnailFromCache can use
                // the entry as is without rotating it again.
                cacheEmbeddedThumbnail(handle, workingThumbnail);
            }
        } catch (PGCanceledException canceledEx) {
            // Rethrown so cancellation stops run() instead of being logged and swallowed by the
            // general handler below.
            throw canceledEx;
        } catch (Exception ex) {
            this.logger.warn("Failed to load interim embedded thumbnail for: " + handle, ex);
        }

        return interimImageContainer;
    }

    /**
     * Must be called before run() to have any effect, since the flag is read only at the start of
     * run().
     */
    public final void enableCache(boolean enabled) {
        this.useCache = enabled;
    }

    @Override
    public final void clearStatus() {
        // Sends the Done status, which reaches the listener only for original and displayable
        // loads.
        notifyStatus(WorkStatusMessage.Done);
    }

    /**
     * Replaces the listener used for interim and later notifications; null turns interim
     * notifications off.
     */
    public final void setDataListener(IImageDataListener dataListener) {
        this.dataListener = dataListener;
    }

    @Override
    public final String toString() {
        // Uses the load parameter's own toString so log lines show what was asked for.
        String text = "[LoadImageWork: getLoadParam()=" + getLoadParameter() + "]";
        return text;
    }
}
