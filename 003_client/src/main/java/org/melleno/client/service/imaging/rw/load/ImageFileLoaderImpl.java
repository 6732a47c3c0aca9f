/*
 * Loads image files into ImageContainer objects by one of three routes: dcraw for RAW files,
 * ImageMagick from a file or from bytes in memory, and a Java ImageIO reader chosen by file
 * extension. loadImageViaDcraw turns the load parameters into dcraw settings. It passes the
 * returned thumbnail or full-image bytes to ImageMagick when the core provides that service, and
 * otherwise to ImageIO under the JPEG or PPM extension. It then moves the decoded image into the
 * thumbnail slot or the original slot. Decoded pixels are kept as a PlanarImage original, a
 * BufferedImage put into displayable form by ImageConverter when that is required, or both. The
 * only state held between calls is the ImageIoSettings given at construction.
 */
package org.melleno.client.service.imaging.rw.load;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.PlanarImage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGCanceledException;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.common.ProgressMonitorHelper;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.model.image.metadata.ImageMetadataExtractor;
import org.melleno.client.service.dcraw.IDcrawOutput;
import org.melleno.client.service.dcraw.IDcrawService;
import org.melleno.client.service.dcraw.ILoadRawImageParameterMutable;
import org.melleno.client.service.imagemagick.IImageMagickContainer;
import org.melleno.client.service.imagemagick.IImageMagickService;
import org.melleno.client.service.imaging.ImageExtensions;
import org.melleno.client.service.imaging.conversion.ImageConverter;
import org.melleno.client.service.imaging.imageio.ImageIoSettings;
import org.melleno.client.service.imaging.imageio.ImageReaderWriterPreferences;
import org.melleno.client.service.imaging.imageservice.IImageReadListenerContainer;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.rw.load.parameter.ILoadImageParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageFileLoaderImpl {
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Supplies the JPEG and PPM extensions used by the dcraw fallback and the reader preferences
	 * used by ImageIO; it is dereferenced without a null check, so it must not be null.
	 */
	private ImageIoSettings imageIoSettings;

	public ImageFileLoaderImpl(ImageIoSettings imageIoSettings) {
		this.imageIoSettings = imageIoSettings;
	}

	/**
	 * Runs dcraw once, then decodes its bytes if any image was requested. Returns null when the
	 * parameters request no thumbnail, no image and no metadata.
	 */
	public ImageContainer loadImageViaDcraw(File file, ILoadImageParameter loadImageParam, IProgressMonitor monitor) {
		// Thumbnail and displayable image are mutually exclusive, because loadImageFromDcrawOutput
		// decodes only one byte stream per call.
		if (loadImageParam.isLoadingEmbeddedThumbnail() && loadImageParam.isLoadingDisplayableImage()) {
			throw new PGException("Loading RAW image data and thumbnail simultaneously is not yet supported");
		}
		IDcrawService dcrawService = PGCore.getInstance().getDcrawService();
		if (dcrawService == null) {
			throw new PGException(IDcrawService.class.getSimpleName() + " not initialized.");
		}

		ILoadRawImageParameterMutable loadRawImageParameter = dcrawService.createLoadRawImageParameter();
		loadRawImageParameter.setOutputTiff(false);
		loadRawImageParameter.setLoadingEmbeddedThumbnail(loadImageParam.isLoadingEmbeddedThumbnail());
		// When a thumbnail is requested, dcraw is told not to read metadata, whatever the metadata
		// flag says.
		if (loadImageParam.isLoadingEmbeddedThumbnail()) {
			loadRawImageParameter.setLoadingMetadata(false);
		} else {
			loadRawImageParameter.setLoadingMetadata(loadImageParam.isLoadingMetadata());
		}
		// Either pixel flag turns on pixel loading; for example, displayable=false and
		// original=true still sets pixel data to true.
		if (loadImageParam.isLoadingDisplayableImage() || loadImageParam.isLoadingOriginalImage()) {
			loadRawImageParameter.setLoadingPixelData(true);
		} else {
			loadRawImageParameter.setLoadingPixelData(false);
		}

		logger.debug("Launching dcraw to read: {}", file);
		PerformanceData loadRawData = new PerformanceData();
		loadRawData.begin(this, "dcrawService.loadRaw " + file);
		IDcrawOutput dcrawOutput = dcrawService.loadRaw(file, loadRawImageParameter, monitor);
		loadRawData.end();
		logger.debug("dcraw finished reading: {}", file);

		ProgressMonitorHelper progressMonitorHelper = new ProgressMonitorHelper();
		// Cancellation is checked only after dcraw returns, so a canceled load still waits for
		// dcraw but throws before any decoding.
		if (progressMonitorHelper.isCanceled(monitor)) {
			throw new PGCanceledException("Loading image via dcraw from [" + file + "] canceled via monitor.");
		}

		// Stays null unless decoding runs or metadata is requested below.
		ImageContainer imageContainer = null;

		if (loadImageParam.isLoadingEmbeddedThumbnail() || loadImageParam.isLoadingDisplayableImage() || loadImageParam.isLoadingOriginalImage()) {
			imageContainer = loadImageFromDcrawOutput(dcrawOutput, file, loadImageParam);
		}

		// Runs after decoding, so dcraw's metadata replaces anything the decoding step stored.
		// With metadata alone, it creates a container that holds only the path and metadata.
		if (loadImageParam.isLoadingMetadata()) {
			if (imageContainer == null) {
				imageContainer = new ImageContainer();
				imageContainer.setImagePath(file.getAbsolutePath());
			}
			imageContainer.setImageMetadata(dcrawOutput.getMetadata());
		}

		logger.debug("Loaded image data via dcraw: {}", file);
		return imageContainer;
	}

	/**
	 * The extension matters only on the ImageIO fallback, where it picks the reader; ImageMagick
	 * receives the raw bytes without it. Throws PGException when the chosen stream is null or
	 * empty.
	 */
	private ImageContainer loadImageFromDcrawOutput(IDcrawOutput dcrawOutput, File file, ILoadImageParameter loadImageParam) {
		ByteArrayInputStream inputStream;
		String extension;
		ImageExtensions imageExtensions = imageIoSettings.getImageExtensions();

		if (loadImageParam.isLoadingEmbeddedThumbnail()) {
			extension = imageExtensions.getPrimaryJpegExtension();
			inputStream = dcrawOutput.getEmbeddedThumbnailBytes();
		} else {
			extension = imageExtensions.getPrimaryPpmExtension();
			inputStream = dcrawOutput.getFullImageBytes();
		}

		ImageContainer imageContainer;
		// For a ByteArrayInputStream, available() is the number of unread bytes, so zero means
		// dcraw produced nothing for the requested part.
		if (inputStream != null && inputStream.available() > 0) {

			if (logger.isDebugEnabled()) {
				logger.debug("Loaded RAW bytes: " + inputStream.available() + " for " + file + "   (Was loading thumbnail? " + loadImageParam.isLoadingEmbeddedThumbnail() + ") ");
			}

			IImageMagickService imageMagickService = PGCore.getInstance().getImageMagickService();
			if (imageMagickService != null) {
				// We have access to image magick... let's just pass the dcraw bytes directly to it and return the results.
				int bytesRead = inputStream.available();
				// The whole remaining buffer is copied in one read, and the assertion checks that
				// the count equals the size taken just before.
				byte[] bytes = new byte[bytesRead];
				int count = inputStream.read(bytes, 0, bytesRead);
				PGAssert.assertEquals("Bytes read from dcraw buffer must be equal to its size. ", bytesRead, count);

				imageContainer = loadImageViaImageMagickMemory(imageMagickService, file.getAbsolutePath(), bytes);

			} else {
				// The fallback asks ImageIO only for displayable pixel data, with no listeners,
				// thumbnail or metadata.
				imageContainer = loadImageViaImageIO(file.getAbsolutePath(), inputStream, extension, null, true, false, false);
			}

			// Move the buffered image to the proper spots based on what type of data we have.
			if (loadImageParam.isLoadingEmbeddedThumbnail()) {
				// Both decoders put the decoded image in the displayable slot. For a thumbnail
				// request it is moved to the embedded thumbnail slot, and the displayable image
				// and metadata are cleared.
				imageContainer.setEmbeddedThumbnail(imageContainer.getDisplayableImage());
				imageContainer.setDisplayableImage(null);
				imageContainer.setImageMetadata(null);
			} else {
				ImageConverter imageConverter = new ImageConverter();
				// The original is rebuilt from the displayable image, which may already be the
				// converted form. It replaces the original the decoder stored.
				imageContainer.setOriginalImage(imageConverter.convertToPlanarImage(imageContainer.getDisplayableImage()));
				imageContainer.setEmbeddedThumbnail(null);
			}

		} else {
			// Covers both a null stream and an empty stream from dcraw.
			throw new PGException("No bytes read for RAW: " + file + "   (Was loading thumbnail? " + loadImageParam.isLoadingEmbeddedThumbnail() + ") ");
		}
		return imageContainer;
	}

	/**
	 * Loads an image using a {@link ImageReader}.
	 * 
	 * @param imagePath
	 *          The path of the image for logging and debugging purposes.
	 * @param input
	 *          The image to load. Either a file or input stream. See {@link ImageIO#createImageInputStream(Object)}.
	 * @param extension
	 *          the image extension to figure out which {@link ImageReader} to use. Then it can load via that {@link ImageReader}.
	 * @param imageReadListener
	 *          optional container of image read listeners. May be <code>null</code>. These will be added to the {@link ImageReader}
	 *          that will be used to load the image.
	 * @param loadDisplayableImageData
	 *          if <code>true</code>, the {@link BufferedImage} will be set on {@link ImageContainer#setDisplayableImage(BufferedImage)}.
	 * @param loadEmbeddedThumbnail
	 *          if <code>true</code>, the thumbnail will be set on {@link ImageContainer#setEmbeddedThumbnail(BufferedImage)}.
	 * @param loadImageMetadata
	 *          if <code>true</code>, metadata will be read via the {@link ImageReader} and set on {@link ImageContainer#setIIOMetadata(IIOMetadata)}
	 *          . An attempt will be made to extact the metadata to {@link IImageMetadata} and this will set on
	 *          {@link ImageContainer#setImageMetadata(IImageMetadata)}.
	 * @return A {@link ImageContainer} that contains the image and/or thumbnail and/or image metadata. See the parameters above to determine what
	 *         is contained in the {@link ImageContainer}. It should not be considered a 'fatal' error if some items are <code>null</code>.
	 */
	public ImageContainer loadImageViaImageIO(String imagePath, Object input, String extension, IImageReadListenerContainer imageReadListener,
			boolean loadDisplayableImageData, boolean loadEmbeddedThumbnail, boolean loadImageMetadata) {
		// Keeps the caller's object for the final error message, because input is replaced by a
		// FileInputStream when a File is passed.
		Object _input = input;
		ImageContainer imageContainer;
		try {
			PerformanceData imageIoData = new PerformanceData();
			imageIoData.begin(this, "loadImageViaImageIO " + imagePath);

			// getPreferredImageReader already throws when no reader matches the extension.
			ImageReader imageReader = getPreferredImageReader(extension);
			if (imageReader == null) {
				throw new PGException("Failed to find image reader for file type: " + extension);
			}

			logger.debug("Reading with: {} For: {}", imageReader, _input);

			try {
				// A File is opened here as a FileInputStream and closed in the outer finally
				// block.
				if (input instanceof File) {
					File inputFile = (File) input;
					input = new FileInputStream(inputFile);
				}

				// ImageIO returns null when no installed stream provider can wrap the given
				// object.
				ImageInputStream imageInputStream = ImageIO.createImageInputStream(input);
				if (imageInputStream == null) {
					throw new PGException("Failed to create ImageInputStream for: " + input);
				}

				try {
					// Listeners are attached before setInput, so they receive events from every
					// read that follows.
					if (imageReadListener != null) {
						if (imageReadListener.getProgressListener() != null) {
							imageReader.addIIOReadProgressListener(imageReadListener.getProgressListener());
						}

						if (imageReadListener.getUpdateListener() != null) {
							imageReader.addIIOReadUpdateListener(imageReadListener.getUpdateListener());
						}

						if (imageReadListener.getWarningListener() != null) {
							imageReader.addIIOReadWarningListener(imageReadListener.getWarningListener());
						}
					}

					// The second argument, true, means seek-forward-only, so reads must not go
					// back to earlier image indexes. Metadata, thumbnail and pixels are all read
					// at the first image, which keeps that order valid.
					imageReader.setInput(imageInputStream, true);

					IIOMetadata iioMetadata = null;
					IImageMetadata imageMetadata;
					if (loadImageMetadata) {
						// Only the metadata of image 0 is read; metadata of further images in a
						// multi-image file is ignored.
						iioMetadata = imageReader.getImageMetadata(0);
					}

					BufferedImage embeddedThumbnail = null;
					// readEmbeddedThumbnail turns errors into null, but here a missing thumbnail
					// is fatal. Its PGException is wrapped again by the outer catch.
					if (loadEmbeddedThumbnail) {
						BufferedImage thumbnail = readEmbeddedThumbnail(imagePath, imageReader);
						if (thumbnail == null) {
							throw new PGException("Failed to load embedded thumbnail for: " + imagePath);
						}
						embeddedThumbnail = convertToDisplayableImage(imagePath, thumbnail);
					}

					BufferedImage displayableImage = null;
					PlanarImage originalImage = null;
					if (loadDisplayableImageData) {
						logger.debug("(ImageIO) Loading image pixel data for: {}", imagePath);
						// Reads only image 0; further images in the file are not loaded.
						BufferedImage image = imageReader.read(0);
						PGAssert.assertNotNull("image cannot be null after read", image);

						ImageConverter imageConverter = new ImageConverter();
						// The original keeps the pixels exactly as decoded, while the displayable
						// copy may be converted.
						originalImage = imageConverter.convertToPlanarImage(image);

						// Convert image bytes to displayable form.
						displayableImage = convertToDisplayableImage(imagePath, image);
					}

					imageMetadata = null;
					// Extraction failures leave imageMetadata null instead of failing the load,
					// while the raw IIOMetadata is still stored.
					if (iioMetadata != null) {
						imageMetadata = extractImageMetadata(imagePath, iioMetadata);
					}

					imageContainer = new ImageContainer();
					imageContainer.setImagePath(imagePath);
					imageContainer.setDisplayableImage(displayableImage);
					imageContainer.setOriginalImage(originalImage);
					imageContainer.setIIOMetadata(iioMetadata);
					imageContainer.setImageMetadata(imageMetadata);
					imageContainer.setEmbeddedThumbnail(embeddedThumbnail);
					// Alternate metadata comes only from the ImageMagick routes, so ImageIO always
					// clears it.
					imageContainer.setAltImageMetadata(null);

					// Timing is ended only when the load succeeds; on an exception the measurement
					// is never closed.
					imageIoData.end();
					logger.debug("Loaded image data via ImageIO: {}", imagePath);

				} finally {
					try {
						// A close failure is only logged, so it cannot replace the result or the
						// exception already in flight.
						imageInputStream.close();
					} catch (Exception e) {
						logger.warn("Failed to close image input stream (ImageIO).", e);
					}
				}

			} finally {
				// Closes any FileInputStream, whether it was opened above from a File or passed in
				// by the caller. Other stream types are left open.
				if (input != null) {
					if (input instanceof FileInputStream) {
						try {
							((FileInputStream) input).close();
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}
					}
				}
				// The reader is disposed after every call, whether the load succeeded or failed,
				// and a garbage collection is then requested.
				imageReader.dispose();
				System.gc();
			}

		} catch (Exception e) {
			// Every exception, including the PGExceptions thrown inside, is wrapped, so callers
			// see one PGException whose cause holds the original error.
			throw new PGException("Failed to load via imageio: " + _input + "  Extension: " + extension, e);
		}
		return imageContainer;
	}

	/**
	 * Returns null for null input, and returns the input unchanged when ImageConverter reports no
	 * conversion is needed. Otherwise it converts through PlanarImage, the displayable form and
	 * back to BufferedImage.
	 */
	private BufferedImage convertToDisplayableImage(String imagePath, BufferedImage origImage) {
		BufferedImage displayableImage = null;
		if (origImage == null) {
			return null;
		}
		displayableImage = origImage;

		PerformanceData convToDisplayableImageData = new PerformanceData();
		convToDisplayableImageData.begin(this, "convertToDisplayableImage " + imagePath);
		ImageConverter imageConverter = new ImageConverter();
		if (imageConverter.isConversionToDisplayableImageRequired(origImage)) {
			logger.debug("Converting image bytes to displayable form for: {}", imagePath);
			displayableImage = imageConverter.convertToBufferedImage(imageConverter.convertToDisplayableImage(imageConverter.convertToPlanarImage(origImage)));
			logger.debug("Finished converting image bytes to displayable form for: {}", imagePath);
			// Timing is ended only when a conversion actually ran.
			convToDisplayableImageData.end();
		}
		return displayableImage;
	}

	/**
	 * Reads thumbnail 0 of the reader's lowest image index. Returns null when the reader does not
	 * support thumbnails, the image has none, or reading throws; a throw is logged as a warning.
	 */
	private BufferedImage readEmbeddedThumbnail(String imagePath, ImageReader imageReader) {
		logger.debug("(ImageIO) Loading embedded thumbnail for: {}", imagePath);
		BufferedImage thumbRes = null;
		try {
			int imageIndex = imageReader.getMinIndex();
			if (imageReader.readerSupportsThumbnails() && imageReader.hasThumbnails(imageIndex)) {
				thumbRes = imageReader.readThumbnail(imageIndex, 0);
			}
		} catch (Exception e) {
			logger.warn("Failed to read embedded thumbnail for: " + imagePath, e);
		}
		return thumbRes;
	}

	/**
	 * Returns null, with a warning logged, when extraction throws, so bad metadata never stops an
	 * image load.
	 */
	private IImageMetadata extractImageMetadata(String imagePath, IIOMetadata iioMetadata) {
		ImageMetadataExtractor metadataExtractor = new ImageMetadataExtractor();
		IImageMetadata imageMetadata = null;
		try {
			imageMetadata = metadataExtractor.extractMetadata(imagePath, iioMetadata);
		} catch (Exception e) {
			logger.warn("Failed to load image metadata from " + iioMetadata + " Cause: " + e, e);
		}
		return imageMetadata;
	}

	/**
	 * Loads pixels from the file at most once, shared by the original and displayable outputs, and
	 * loads metadata through a separate service call. Any requested part that comes back null
	 * throws PGException.
	 */
	public ImageContainer loadImageViaImageMagick(IImageMagickService imageMagickService, File imagePath, boolean loadOriginalImage,
			boolean loadDisplayableImage, boolean loadMetadata) {
		PGAssert.assertNotNullParameter("imageMagickService", imageMagickService);
		BufferedImage loadedImage = null;
		IImageMagickContainer imageMagickContainer;
		IImageMetadata altImageMetadata = null;
		// With only loadMetadata set, no pixels are read, and both image slots and the alternate
		// metadata stay null.
		if (loadOriginalImage || loadDisplayableImage) {
			PerformanceData loadImageByIM = new PerformanceData();
			loadImageByIM.begin(this, "imageMagickService.loadImage (file) " + imagePath);
			imageMagickContainer = imageMagickService.loadImage(imagePath);
			loadImageByIM.end();

			if (imageMagickContainer == null || imageMagickContainer.getBufferedImage() == null) {
				throw new PGException("Failed to load image via image magick (via file). Returned container or image was null. Image file was: " + imagePath);
			}
			loadedImage = imageMagickContainer.getBufferedImage();
			// Metadata returned with the pixels goes to the alternate slot, apart from the
			// metadata loaded by loadMetadata.
			altImageMetadata = imageMagickContainer.getImageMetadata();
			logger.debug("Loaded image pixel data via ImageMagick: {}", imagePath);
		}

		IImageMetadata imageMetadata = null;
		if (loadMetadata) {
			imageMetadata = imageMagickService.loadMetadata(imagePath);
			if (imageMetadata == null) {
				throw new PGException("Failed to load image metadata via ImageMagick. Returned metadata was null. Image file was: " + imagePath);
			}
			logger.debug("Loaded image metadata via ImageMagick: {}", imagePath);
		}

		PlanarImage originalImage = null;
		// For example, loadOriginalImage=true and loadDisplayableImage=false yields an original
		// image and a null displayable image.
		if (loadOriginalImage) {
			ImageConverter imageConverter = new ImageConverter();
			originalImage = imageConverter.convertToPlanarImage(loadedImage);
		}

		BufferedImage displayableImage = null;

		if (loadDisplayableImage) {
			displayableImage = convertToDisplayableImage(imagePath.getAbsolutePath(), loadedImage);
		}

		ImageContainer imageContainer = new ImageContainer();
		imageContainer.setImagePath(imagePath.getAbsolutePath());
		imageContainer.setDisplayableImage(displayableImage);
		imageContainer.setOriginalImage(originalImage);
		imageContainer.setIIOMetadata(null);
		imageContainer.setImageMetadata(imageMetadata);
		imageContainer.setEmbeddedThumbnail(null);
		imageContainer.setAltImageMetadata(altImageMetadata);

		return imageContainer;
	}

	/**
	 * Decodes bytes already in memory and always fills both the original and the displayable
	 * image. Only ImageMagick's own metadata is kept, in the alternate slot; the primary metadata
	 * is left for the caller to set.
	 */
	private ImageContainer loadImageViaImageMagickMemory(IImageMagickService imageMagickService, String imagePath, byte[] bytes) {
		PGAssert.assertNotNullParameter("imageMagickService", imageMagickService);
		ImageContainer imageContainer;

		PerformanceData loadImageByIM = new PerformanceData();
		loadImageByIM.begin(this, "imageMagickService.loadImage (memory) " + imagePath);
		IImageMagickContainer imageMagickContainer = imageMagickService.loadImage(bytes);
		loadImageByIM.end();
		if (imageMagickContainer == null || imageMagickContainer.getBufferedImage() == null) {
			throw new PGException("Failed to load image via image magick (via memory). Returned container or image was null. Image file was: " + imagePath);
		}

		BufferedImage origImage = imageMagickContainer.getBufferedImage();

		ImageConverter imageConverter = new ImageConverter();
		// The original is taken from the decoded image before any displayable conversion.
		PlanarImage originalImage = imageConverter.convertToPlanarImage(origImage);
		BufferedImage displayableImage = convertToDisplayableImage(imagePath, origImage);

		logger.debug("Loaded image data via ImageMagick: {}", imagePath);

		imageContainer = new ImageContainer();
		imageContainer.setImagePath(imagePath);
		imageContainer.setDisplayableImage(displayableImage);
		imageContainer.setOriginalImage(originalImage);
		imageContainer.setIIOMetadata(null);
		imageContainer.setImageMetadata(null);
		imageContainer.setEmbeddedThumbnail(null);
		imageContainer.setAltImageMetadata(imageMagickContainer.getImageMetadata());

		return imageContainer;
	}

	/**
	 * Never returns null: a missing preference for the extension throws PGException.
	 */
	private ImageReader getPreferredImageReader(String extension) {
		ImageReaderWriterPreferences readerPrefs = imageIoSettings.getImageReaderWriterPreferences();
		ImageReader imageReader = readerPrefs.getPreferredImageReaderBySuffix(extension);
		if (imageReader == null) {
			throw new PGException("No suitable image reader found for: " + extension);
		}
		return imageReader;
	}
}
