/*
 * Loads image containers and property namespaces for image handles through two ImageDataCache
 * instances: one for containers, given the LoadImagePriority levels, and one for properties
 * without them. start() wires everything up in order: the status notifier thread, both caches, the
 * data getters, the supported extension set, the model change listener, external-tool timeouts and
 * finally the parameter factory, which needs those timeouts. Most public methods call
 * ensureStarted and throw PGException before start() or after stop(). getImageContainer uses the
 * parameter's own blocking time to choose between an immediate cache lookup and waiting for the
 * load to finish.
 */
package org.melleno.client.service.imaging.imageservice;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.media.jai.PlanarImage;

import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.property.IImagePropertyNamespace;
import org.melleno.client.service.dcraw.IDcrawService;
import org.melleno.client.service.exiftool.IExifToolService;
import org.melleno.client.service.imagemagick.IImageMagickService;
import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageio.ImageReaderWriterPreferences;
import org.melleno.client.service.imaging.imageservice.status.IImageStatusListener;
import org.melleno.client.service.imaging.imageservice.status.ImageStatusNotifierThread;
import org.melleno.client.service.imaging.imageservice.work.ImageContainerDataGetter;
import org.melleno.client.service.imaging.imageservice.work.ImagePropertyNamespaceWork;
import org.melleno.client.service.imaging.imageservice.work.ImagePropertyNamespacesDataGetter;
import org.melleno.client.service.imaging.imageservice.work.LoadImageWork;
import org.melleno.client.service.imaging.imageservice.work.UpdateImageAfterEditWork;
import org.melleno.client.service.imaging.rendercache.RenderedImageCacheHelper;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameterMutable;
import org.melleno.client.service.imaging.rw.load.parameter.LoadImageParameter;
import org.melleno.client.service.imaging.rw.timeouts.ImageRwProcessTimeouts;
import org.melleno.client.service.imaging.rw.timeouts.ImageRwTimeouts;
import org.melleno.client.service.jhead.IJheadService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for loading images.  An image-data cache is maintained.
 */
public class ImageService implements IImageService {
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Sixty seconds, the starting value of maxBlockingTimeMilliseconds.
	 */
	static private final long DEFAULT_TIMEOUT_MILLISECONDS = 60 * 1000;
	/**
	 * Set only at the end of start() and cleared by stop(); ensureStarted checks this flag.
	 */
	private boolean started = false;
	private ImageDataCache containerCache;

	/**
	 * Package scope; the model change listener evicts entries from it.
	 */
	ImageDataCache propertiesCache;

	/**
	 * Container and property lookups each pair a cache with its getter: containerGetter with
	 * containerCache, propertiesGetter with propertiesCache.
	 */
	private ImageDataCache$ISpecificImageDataGetter<IImageContainer> containerGetter;
	private ImageDataCache$ISpecificImageDataGetter<IImagePropertyNamespace[]> propertiesGetter;
	/**
	 * Volatile so a value set on one thread is seen on others; getImageContainer decides about
	 * blocking from the parameter's own value, not from this field.
	 */
	private volatile long maxBlockingTimeMilliseconds = DEFAULT_TIMEOUT_MILLISECONDS;
	private IImageReadProgressAggregate readProgressAggregate;
	/**
	 * Package-visible and created with the service, not in start().
	 */
	ModelDeltaProcessor modelDeltaProcessor = new ModelDeltaProcessor();
	private ImageServiceModelChangeListener modelChangeListener;
	private ILoadImageParameterFactory loadImageParameterFactory;
	private ImageRwTimeouts rwTimeouts;
	private ImageStatusNotifierThread statusNotifier;
	private Set<String> supportedFilenameExtensions;

	@Override
	public void start() {
		// Lowest thread priority, so status notifications don't compete with image loading.
		statusNotifier = new ImageStatusNotifierThread();
		statusNotifier.setInitialThreadPriority(Thread.MIN_PRIORITY);
		statusNotifier.start();

		// Only the container cache is given the priority levels, so container loads can be ordered
		// High or Low.
		containerCache = new ImageDataCache("Image container", LoadImagePriority.values());
		containerCache.start();

		propertiesCache = new ImageDataCache("Image properties");
		propertiesCache.start();

		this.readProgressAggregate = new ImageReadProgressAggregate();

		createDataGetters();
		refreshSupportedExtensions();

		// Registered with the global model, and removed again in stop().
		modelChangeListener = new ImageServiceModelChangeListener(this);
		PGCore.getInstance().getModel().addChangeListener(modelChangeListener);

		// Must run before the factory is built, since it creates rwTimeouts, which the factory
		// keeps.
		applyProcessTimeouts();
		loadImageParameterFactory = new LoadImageParameterFactory(rwTimeouts);

		started = true;
	}

	/**
	 * Creates the read/write timeout set and passes its process timeouts to each external tool
	 * service that exists; a null service is skipped without a warning.
	 */
	private void applyProcessTimeouts() {
		this.rwTimeouts = new ImageRwTimeouts();
		ImageRwProcessTimeouts processTimeouts = rwTimeouts.getProcessTimeouts();

		IDcrawService dcraw = PGCore.getInstance().getDcrawService();
		if (dcraw != null) {
			dcraw.setLoadEmbeddedThumbTimeoutMillis(processTimeouts.getDcrawLoadEmbeddedThumbTimeout());
			dcraw.setLoadMetadataTimeoutMillis(processTimeouts.getDcrawLoadMetadataTimeout());
			dcraw.setLoadRawTimeoutMillis(processTimeouts.getDcrawLoadRawTimeout());
		}

		IJheadService jhead = PGCore.getInstance().getJheadService();
		if (jhead != null) {
			jhead.setLoadEmbeddedThumbTimeoutMillis(processTimeouts.getJheadLoadEmbeddedThumbTimeout());
			jhead.setLoadMetadataTimeoutMillis(processTimeouts.getJheadLoadMetadataTimeout());
		}

		IImageMagickService imageMagick = PGCore.getInstance().getImageMagickService();
		if (imageMagick != null) {
			imageMagick.setConvertTimeoutMillis(processTimeouts.getImageMagickCreateThumbTimeout());
			imageMagick.setIdentifyTimeoutMillis(processTimeouts.getImageMagickLoadMetadataTimeout());
		}

		IExifToolService exifTool = PGCore.getInstance().getExifToolService();
		if (exifTool != null) {
			exifTool.setLoadMetadataTimeoutMillis(processTimeouts.getExifToolLoadMetadataTimeout());
		}
	}

	/**
	 * Result is the well-known extensions that an ImageIO reader also supports, plus every dcraw
	 * extension; all entries are lower case. Example: well-known {"JPG","tif"} and reader suffixes
	 * {"jpg","png"} give {"jpg"}, because "tif" has no reader and "png" is not well known.
	 */
	private void refreshSupportedExtensions() {
		/* Build our list of supported filename extensions... */

		/* Get extensions the ImageIO system supports */
		ImageIoSettings ioSettings = PGCore.getInstance().getImageIoSettings();
		final ImageReaderWriterPreferences readWritePrefs = ioSettings.getImageReaderWriterPreferences();
		final String[] readerSuffixArray = readWritePrefs.getSupportedSuffixes();

		/* Filter these extensions based on well-known set */
		this.supportedFilenameExtensions = new HashSet<String>();
		final Set<String> wellKnownExtensions = ioSettings.getImageExtensions().getSupportedExtensions();
		final Set<String> readerSuffixes = new HashSet<String>();
		// A set, so each membership check in the loop below is a hash lookup; reader suffixes are
		// not lower-cased, so only lower-case suffixes can match.
		readerSuffixes.addAll(Arrays.asList(readerSuffixArray));
		for (String extension : wellKnownExtensions) {
			String extLowerCase = extension.toLowerCase();
			if (readerSuffixes.contains(extLowerCase)) {
				supportedFilenameExtensions.add(extLowerCase);
			}
		}

		/* Get extensions dcraw supports... */
		final IDcrawService dcrawService = PGCore.getInstance().getDcrawService();
		if (dcrawService != null) {
			// Raw extensions are added without the well-known filter.
			Set<String> dcrawExtensions = dcrawService.getSupportedImageFilenameExtensions();
			for (String extension : dcrawExtensions) {
				String extLowerCase = extension.toLowerCase();
				supportedFilenameExtensions.add(extLowerCase);
			}
		} else {
			logger.warn("WARNING: Dcraw not initialized. Raw image filename extensions not added.");
		}

	}

	private void createDataGetters() {
		this.containerGetter = new ImageContainerDataGetter();
		this.propertiesGetter = new ImagePropertyNamespacesDataGetter();
	}

	@Override
	public void addImageDataListener(IImageDataListener imageDataListener) {
		// Both caches are created in start(), so this and removal need start() to have run first.
		this.containerCache.addImageDataListener(imageDataListener);
		this.propertiesCache.addImageDataListener(imageDataListener);
	}

	@Override
	public void removeImageDataListener(IImageDataListener imageDataListener) {
		this.containerCache.removeImageDataListener(imageDataListener);
		this.propertiesCache.removeImageDataListener(imageDataListener);
	}

	@Override
	public void addImageStatusListener(IImageStatusListener listener) {
		ensureStarted();
		this.statusNotifier.addImageStatusListener(listener);
	}

	@Override
	public void removeImageStatusListener(IImageStatusListener listener) {
		ensureStarted();
		this.statusNotifier.removeImageStatusListener(listener);
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public void stop() {
		// Every step is null-checked, so stop() also works if start() never ran or failed partway
		// through.
		logger.debug("Stopping image service...");
		if (containerCache != null) {
			containerCache.stop();
		}

		if (propertiesCache != null) {
			propertiesCache.stop();
		}

		if (statusNotifier != null) {
			// Only asks the notifier thread to stop; this method does not wait for it to end.
			statusNotifier.requestStop();
		}

		if (modelChangeListener != null) {
			PGCore.getInstance().getModel().removeChangeListener(modelChangeListener);
		}

		started = false;
	}

	private void ensureStarted() {
		if ( ! isStarted()) {
			throw new PGException("Image service not started");
		}
	}

	@Override
	public void clearMemoryCache() {
		ensureStarted();
		logger.debug("Clearing image service memory cache.");
		// Empties both in-memory caches, unlike clearCacheEntry, which evicts only one handle.
		containerCache.purge();
		propertiesCache.purge();
	}

	public long getSuggestedMaxBlockingTimeMilliseconds() {
		return this.maxBlockingTimeMilliseconds;
	}

	public void setMaxBlockingTimeMilliseconds(long timeoutMilliseconds) {
		this.maxBlockingTimeMilliseconds = timeoutMilliseconds;
	}

	/**
	 * Builds the container load task, which is given the container cache, the timeouts and the
	 * status notifier.
	 */
	private LoadImageWork createLoadTask(ILoadImageParameter loadParam) {
		ILoadImageParameterMutable mutableLoadParam = new LoadImageParameter(loadParam);
		mutableLoadParam.setImageReadListenerContainer(readProgressAggregate);

		LoadImageWork task = new LoadImageWork(loadParam, containerCache, rwTimeouts, statusNotifier);
		return task;
	}

	@Override
	public IImagePropertyNamespace[] getImagePropertyNamespaces(IImageHandle imageHandle) {
		ensureStarted();
		// The property request reuses the displayable-image parameter from the factory, with no
		// blocking time set.
		ILoadImageParameterMutable loadParam = this.loadImageParameterFactory.createLoadImageParameter(imageHandle);
		loadParam.setImageReadListenerContainer(readProgressAggregate);
		ImagePropertyNamespaceWork propertiesWork = new ImagePropertyNamespaceWork(loadParam);
		IImagePropertyNamespace[] result = propertiesCache.getSpecificImageData(loadParam, propertiesGetter, propertiesWork);
		return result;
	}

	@Override
	public IImageContainer getImageContainer(ILoadImageParameter loadParam) {
		ensureStarted();
		PGAssert.assertNotNullParameter("loadParam", loadParam);

		logger.debug("Requested image container for: {}     Loading displayable image? {}", loadParam.getImageHandle(),
			loadParam.isLoadingDisplayableImage());
		LoadImageWork task = createLoadTask(loadParam);

		// Any positive time blocks; zero or negative returns straight from the cache.
		boolean isBlockingRequested = loadParam.getMaxBlockingTimeMilliseconds() > 0;
		IImageContainer result;
		if ( ! isBlockingRequested) {
			//Non-blocking request: return immediately.
			result = containerCache.getSpecificImageData(loadParam, containerGetter, task);
		} else {
			// Blocks the caller while the task runs, limited by the parameter's blocking time.
			result = containerCache.waitForImageData(loadParam, containerGetter, task);
		}
		return result;
	}

	@Override
	public void cancelAllGetRequests(IImageHandle imageHandle) {
		ensureStarted();
		// Pending work for the handle is cancelled in both caches, not just for container
		// requests.
		containerCache.cancelWork(imageHandle);
		propertiesCache.cancelWork(imageHandle);
	}

	@Override
	public void clearCacheEntry(IImageHandle imageHandle) {
		ensureStarted();
		logger.debug("Evicting from memory caches: {}", imageHandle);
		containerCache.evict(imageHandle);
		propertiesCache.evict(imageHandle);
	}

	@Override
	public void updateCacheEntry(IImageHandle imageHandle, PlanarImage image) {
		ensureStarted();
		logger.debug("Updating caches for: {}", imageHandle);
		// The old displayable entry is removed first, so the cache can't serve the image from
		// before the edit; with a null image this is the only effect.
		containerCache.removeDisplayableImageCacheEntry(imageHandle);
		if (image != null) {
			ILoadImageParameterMutable loadParam = new LoadImageParameter(imageHandle);
			// The replacement entry is keyed as a High-priority, Original-quality displayable
			// image, and the edited image is passed in directly instead of being read from the
			// file.
			loadParam.setLoadingDisplayableImage(true);
			loadParam.setRequestedDisplayableImageQuality(DisplayableImageQuality.Original);
			loadParam.setLoadImagePriority(LoadImagePriority.High);
			UpdateImageAfterEditWork work = new UpdateImageAfterEditWork(loadParam, statusNotifier, image);
			this.containerCache.addWork(imageHandle, work);
		}
	}

	@Override
	public ILoadImageParameterFactory getLoadImageParameterFactory() {
		return this.loadImageParameterFactory;
	}

	@Override
	public Set<String> getSupportedImageFilenameExtensions() {
		Set<String> result = new HashSet<String>();
		result.addAll(this.supportedFilenameExtensions);
		return result;
	}

	@Override
	public boolean isPreparedForDisplay(IImageHandle imageHandle) {
		// Checks only the global rendered image cache and doesn't call ensureStarted; true only
		// when an entry exists for every displayable preview size.
		RenderedImageCacheHelper helper = new RenderedImageCacheHelper(
		PGCore.getInstance().getRenderedImageCache());
		return helper.isEveryDisplayableImageCacheEntryPresent(imageHandle,
			DisplayablePreviewSizes.getDisplayableRenderedImageCacheSizes());
	}

	@Override
	public void prepareForDisplay(IImageHandle imageHandle) {
		ensureStarted();
		PGAssert.assertNotNullParameter("imageHandle", imageHandle);
		// Blocking parameter, so the timeout comes from the factory's recommended value.
		ILoadImageParameterMutable loadParam = this.loadImageParameterFactory.createLoadImageParameterBlocking(imageHandle);
		loadParam.setLoadingDisplayableImage(true);
		// Only the displayable image at rendered index 0 is requested; thumbnail, metadata and
		// original loading are off.
		loadParam.setLoadingOriginalImage(false);
		loadParam.setLoadingEmbeddedThumbnail(false);
		loadParam.setLoadingMetadata(false);
		loadParam.setRenderedImageIndex(0);

		LoadImageWork loadImageWork = createLoadTask(loadParam);
		loadImageWork.enableCache(true);
		// No data listener is set and the returned container is discarded; the call only waits
		// until the display data has been loaded with caching on.
		loadImageWork.setDataListener(null);

		containerCache.waitForImageData(loadParam, containerGetter, loadImageWork);
	}

}
