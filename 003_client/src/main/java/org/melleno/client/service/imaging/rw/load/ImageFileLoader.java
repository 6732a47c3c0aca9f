package org.melleno.client.service.imaging.rw.load;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.PGCore;
import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.FilenameUtility.FilenameParts;
import org.melleno.client.common.PGCanceledException;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.common.ProgressMonitorHelper;
import org.melleno.client.core.bootstrap.PGBootstrap;
import org.melleno.client.model.image.handle.FilesystemImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageservice.IImageContainer;
import org.melleno.client.service.imaging.imageservice.IImageContainerMutable;
import org.melleno.client.service.imaging.imageservice.IImageReadListenerContainer;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;
import org.melleno.client.service.imaging.rw.load.parameter.LoadImageParameter;
import org.melleno.client.service.imaging.rw.load.strategy.ILoadImageStrategy;
import org.melleno.client.service.imaging.rw.load.strategy.LoadImageStrategyFactory;
import org.melleno.client.service.imaging.rw.load.strategy.LoadImageStrategyFactory.LoadImageStage;
import org.melleno.client.service.imaging.rw.timeouts.IImageRwTimeouts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides functionality for image reading such as reading image files
 * and image metadata.
 */
public class ImageFileLoader {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * We can make this instance method available for unit tests by creating an inner
     * class that takes an instance of the outer class as its constructor param.
     * This works on instance methods but not static methods.
     * 
     * @return
     */
    public InnerTestHelper createInnerTestHelper() {
        return new InnerTestHelper(this);
    }

    /**
     * Create an instance of ILoadImageParameterMutable.
     * 
     * @return
     */
    public ILoadImageParameterMutable createLoadImageParameterMutable(IImageHandle imageHandle) {
        return new LoadImageParameter(imageHandle);
    }

    /**
     * Ensure that the specified imageFile is a real file that exists.
     *
     * @param imageFile
     * @throws PGException
     */
    private static void checkImageFileExists(File imageFile) {
        if(imageFile == null || ! imageFile.isFile()) {
            throw new PGException("Failed to load image. Image file does not exist: " + imageFile);
        }
    }

    /**
     * Load the image for the image handle of the specified load image parameter.
     *
     * @param loadImageParameter
     * @return
     * @throws PGException
     */
    public IImageContainer loadImage(ILoadImageParameter loadImageParameter) {
        return loadImage(loadImageParameter, null);
    }

    /**
     * Load the image for the image handle of the specified load image parameter.
     *
     * @param loadImageParameter
     * @param progressMonitor
     * @return
     * @throws PGException
     */
    public IImageContainer loadImage(ILoadImageParameter loadImageParameter, IProgressMonitor progressMonitor) {
        IImageHandle imageHandle = loadImageParameter.getImageHandle();
        File imageFile = getImageFile(imageHandle);
        IImageContainer imageContainer = loadImageFromFile(imageFile, loadImageParameter, progressMonitor);
        return imageContainer;
    }

    /**
     * Get the file for the specified imageHandle
     *
     * @param imageHandle
     * @return
     */
    private static File getImageFile(IImageHandle imageHandle) {
        PGCore pgCore = PGCore.getInstance();
        File imageFile = pgCore.getImageFile(imageHandle);
        return imageFile;
    }

    private static String getImageExtension(File imageFile) {
        FilenameUtility filenameUtility = new FilenameUtility();
        FilenameParts parts = filenameUtility.createFilenameParts(imageFile.getAbsolutePath());
        String extension = parts.getExtensionWithoutDot();
        if(PGStringUtility.isEmptyString(extension)) {
            String sFmt = "Failed to determine image format from filename extension: " + extension
                    + "    File was: " + imageFile;
            throw new PGException(sFmt);
        }
        return extension;
    }

    /**
     * Get the recommended load timeout for loading with the specified load image parameter.
     * Returns 0 if the image file does not exist.
     * 
     * @param loadImageParameter
     *        Parameters for loading the image. The format name is gleaned from the file extension
     * @param imageRwTimeouts
     * @return
     */
    public long getRecommendedTimeout(ILoadImageParameter loadImageParameter, IImageRwTimeouts imageRwTimeouts) {
        LoadImageStrategyFactory loadImageStrategyFactory = new LoadImageStrategyFactory(PGCore.getInstance().getImageIoSettings());
        IImageHandle imageHandle = loadImageParameter.getImageHandle();

        File imageFile = PGCore.getInstance().getImageFile(imageHandle);
        if(imageFile == null || ! imageFile.exists()) {
            return 0;
        }

        LoadImageStage[] loadImageStages = loadImageStrategyFactory.createLoadImageStages(loadImageParameter);
        long timeout = 0;
        String fileFormatExtension = getImageExtension(imageFile);
        for(LoadImageStage loadImageStage : loadImageStages) {
            // Determine which strategy to use
            ILoadImageStrategy[] loadImageStrategies = loadImageStrategyFactory.createLoadImageStrategy(
                    fileFormatExtension,
                    loadImageParameter,
                    loadImageStage);
            loadImageStrategyFactory.checkStrategies(loadImageStrategies, imageFile);
            ILoadImageStrategy loadImageStrategy = loadImageStrategies[0];
            long loadTime = loadImageStrategy.getRecommendedTimeout(loadImageParameter, imageRwTimeouts);
            timeout += loadTime;
        }
        return timeout;
    }

    /**
     * Load the image (and optionally the metadata) from the specified file. This is the preferred method
     * for image loading from a file if the file exists.
     *
     * <p>
     * This method utilizes various strategies for a variety of loading and format
     * conversion goals
     * </p>
     *
     * @param imageFile
     *            If null or not a file then a PGException is thrown.
     * @param loadImageParameter
     *            Null allowed. Provided if we need metadata or scaling.
     * @param progressMonitor
     * @return
     * @throws PGException
     */
    private IImageContainer loadImageFromFile(File imageFile, ILoadImageParameter loadImageParameter, IProgressMonitor progressMonitor) {
        if(imageFile == null || ! imageFile.isFile()) {
            throw new PGException("Failed to load image. Image file does not exist: " + imageFile);
        }
        String imageFileNameExtension = getImageExtension(imageFile);

        IImageHandle imageHandle = null;
        if(loadImageParameter != null) {
            imageHandle = loadImageParameter.getImageHandle();
        }
        ProgressMonitorHelper progressMonitorHelper = new ProgressMonitorHelper();
        IImageContainerMutable imageContainerMutable = null;

        Throwable lastAttemptException = null;
        ImageIoSettings imageIoSettings = PGBootstrap.getInstance().getImageIoSettings();

        LoadImageStrategyFactory loadImageStrategyFactory = new LoadImageStrategyFactory(imageIoSettings, progressMonitor);

        // Load the image in multiple stages.
        LoadImageStage[] loadingStages = loadImageStrategyFactory.createLoadImageStages(loadImageParameter);

        boolean canceled = false;

        stageLoop:
        for(LoadImageStage loadImageStage : loadingStages) {
            if(canceled) {
                break stageLoop;
            }
            if(progressMonitorHelper.isCanceled(progressMonitor)) {
                logger.debug("Canceled loading for image handle {}", imageHandle);
                imageContainerMutable = null;
                canceled = true;
                break stageLoop;
            }
            // Determine which strategy to use
            ILoadImageStrategy[] loadImageStrategies = loadImageStrategyFactory.createLoadImageStrategy(
                    imageFileNameExtension,
                    loadImageParameter,
                    loadImageStage);
            loadImageStrategyFactory.checkStrategies(loadImageStrategies, imageFile);

            // Load the image
            strategyLoop:
                for(ILoadImageStrategy loadImageStrategy : loadImageStrategies) {
                    if(progressMonitorHelper.isCanceled(progressMonitor)) {
                        logger.debug("Canceled loading for image handle {}", imageHandle);
                        canceled = true;
                        break strategyLoop;
                    }
                    try {
                        ILoadImageParameter newLoadImageParameter = createStageParameter(
                                loadImageParameter,
                                loadImageStage);
                        IImageContainer imageContainer = loadImageStrategy.loadImage(
                                imageFile,
                                imageFileNameExtension,
                                newLoadImageParameter,
                                imageIoSettings);
                        if(imageContainer == null) {
                            throw new PGException("loadImage returned null.");
                        }
                        if(imageContainerMutable == null) {
                            imageContainerMutable = new ImageContainer();
                            imageContainerMutable.setImagePath(imageFile.getAbsolutePath());
                        }

                        copyStageResults(loadImageStage, imageContainer, imageContainerMutable);
                        if(logger.isDebugEnabled()) {

                            String sDbg = "Loaded image data for stage " + loadImageStage
                                    + " via: " + loadImageStrategy.getClass().getSimpleName()
                                    + " File: " + imageFile
                                    + "   Handle: " + imageHandle;
                            logger.debug(sDbg);
                        }

                        break strategyLoop;
                    } catch (PGCanceledException pgce) {
                        throw pgce;
                    } catch (Exception ex) {
                        lastAttemptException = ex;
                        String sFmt = "Failed to load image via: " + loadImageStrategy.getClass().getSimpleName()
                                + " for: " + imageFile
                                + "  Cause: " + ex;
                        logger.warn(sFmt, ex);
                    }
                    catch (OutOfMemoryError oome) {
                        System.gc();
                        // Now is not the time to gobble error handling.. do it higher up the stack.
                        lastAttemptException = oome;
                    }
                }
        }
        if(canceled) {
            String sFmt = "Cancelation requested via the progress monitor for image handle " + imageHandle + ".";
            throw new PGCanceledException(sFmt);
        }
        if(imageContainerMutable == null) {
            String sFmt = "Failed to load image for image handle " + imageHandle
                    + " from file [" + imageFile + "]. Cause: " + lastAttemptException;
            throw new PGException(sFmt, lastAttemptException);
        }

        return imageContainerMutable;
    }

    /**
     * Copy the ILoadImageParameter and set only the things that we wish to load for the specified
     * stage.
     * 
     * @param loadImageParameter
     * @param loadImageStage
     * @return
     * @throws PGException
     *         indicating that the loadImageStage is unknown.
     */
    private static ILoadImageParameter createStageParameter(ILoadImageParameter loadImageParameter,
            LoadImageStage loadImageStage) {

        LoadImageParameter newLoadImageParameter = new LoadImageParameter(loadImageParameter);

        // Disable everything then enable as required
        newLoadImageParameter.setLoadingEmbeddedThumbnail(false);
        newLoadImageParameter.setLoadingDisplayableImage(false);
        newLoadImageParameter.setLoadingMetadata(false);
        newLoadImageParameter.setLoadingOriginalImage(false);

        if(LoadImageStage.Metadata.equals(loadImageStage)) {
            newLoadImageParameter.setLoadingMetadata(true);
        } else if (LoadImageStage.EmbeddedThumbnail.equals(loadImageStage)) {
            newLoadImageParameter.setLoadingEmbeddedThumbnail(true);
        } else if (LoadImageStage.PixelData.equals(loadImageStage)) {
            newLoadImageParameter.setLoadingDisplayableImage(loadImageParameter.isLoadingDisplayableImage());
            newLoadImageParameter.setLoadingOriginalImage(loadImageParameter.isLoadingOriginalImage());
        } else {
            throw new PGException("Unknown " + LoadImageStage.class.getSimpleName() + ": " + loadImageStage);
        }

        return newLoadImageParameter;
    }

    /**
     * Copy the results from the stage into the container-mutable.
     * 
     * @param loadImageStage
     * @param imageContainer
     * @param imageContainerMutable
     * @throws PGException
     *         indicating that the loadImageStage is unknown.
     */
    private static void copyStageResults(LoadImageStage loadImageStage, IImageContainer imageContainer,
            IImageContainerMutable imageContainerMutable) {
        if(LoadImageStage.Metadata.equals(loadImageStage)) {
            if(imageContainer.getIIOMetadata() != null) {
                imageContainerMutable.setIIOMetadata(imageContainer.getIIOMetadata());
            }
            if(imageContainer.getImageMetadata() != null) {
                imageContainerMutable.setImageMetadata(imageContainer.getImageMetadata());
            }
            if(imageContainer.getAltImageMetadata() != null) {
                imageContainerMutable.setAltImageMetadata(imageContainer.getAltImageMetadata());
            }
        } else if (LoadImageStage.EmbeddedThumbnail.equals(loadImageStage)) {
            if(imageContainer.getEmbeddedThumbnail() != null) {
                imageContainerMutable.setEmbeddedThumbnail(imageContainer.getEmbeddedThumbnail());
            }
            if(imageContainer.getAltImageMetadata() != null) {
                imageContainerMutable.setAltImageMetadata(imageContainer.getAltImageMetadata());
            }
        } else if (LoadImageStage.PixelData.equals(loadImageStage)) {
            if(imageContainer.getDisplayableImage() != null) {
                imageContainerMutable.setDisplayableImage(imageContainer.getDisplayableImage());
                imageContainerMutable.setDisplayableImageQuality(imageContainer.getDisplayableImageQuality());
            }
            if(imageContainer.getOriginalImage() != null) {
                imageContainerMutable.setOriginalImage(imageContainer.getOriginalImage());
            }
        } else {
            throw new PGException("Unknown " + LoadImageStage.class.getSimpleName() + ": " + loadImageStage);
        }
    }

    /**
     * Use ImageIO to load the image from the specified file or input location.
     *
     * @param sImagePath
     * @param sourceInput
     * @param formatName
     * @param imageReadListener
     * @param ignoreMetadata
     * @param useScratchMemory
     * @return
     */
    public ImageContainer loadImageViaImageIO(String sImagePath, Object sourceInput, String formatName,
            IImageReadListenerContainer imageReadListener, boolean ignoreMetadata,
            boolean useScratchMemory) {
        boolean loadAsThumbnail = false;
        ImageFileLoaderImpl imageLoaderImpl = new ImageFileLoaderImpl(PGBootstrap.getInstance().getImageIoSettings());
        return imageLoaderImpl.loadImageViaImageIO(sImagePath, sourceInput,
                formatName,
                imageReadListener,
                ignoreMetadata,
                useScratchMemory,
                loadAsThumbnail);
    }



    public static class InnerTestHelper {

        private ImageFileLoader loader;

        /**
         * Construct with the instance of {@link ImageFileLoader} that will be used
         * for the tests.
         *
         * @param loader
         */
        public InnerTestHelper(ImageFileLoader loader) {
            this.loader = loader;
        }
        /**
         * Load the image from file for unit test environment only.
         *
         * @param imageFile
         * @return
         */
        public IImageContainer loadImage(File imageFile) {
            LoadImageParameter loadImageParameter = new LoadImageParameter(new FilesystemImageHandle(imageFile));
            loadImageParameter.setLoadingDisplayableImage(true);
            return loader.loadImageFromFile(imageFile, loadImageParameter, null);
        }
    }

}
