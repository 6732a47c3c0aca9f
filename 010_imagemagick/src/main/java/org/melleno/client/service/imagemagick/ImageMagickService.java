/*
 * Wraps ImageMagick in two ways: in-process reads and writes go through the JMagick native
 * binding, while thumbnails and metadata reads launch the convert and identify executables as
 * external processes, each with its own timeout. start() must run first, because it loads the
 * native library, resolves both executable paths and builds the helper objects that the other
 * methods use. Every image and metadata operation calls checkStarted; the timeout accessors,
 * isStarted and createOutputParameter do not. Loaded images come back as a container holding a
 * BufferedImage and optional metadata, and the native MagickImage is destroyed in a finally block.
 * Output quality comes from the output parameter when the helper accepts it, and otherwise from
 * per-format defaults.
 */
package org.melleno.client.service.imagemagick;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;

import org.melleno.client.common.FilenameUtility;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.common.PGStringUtility;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.externalprocess.ExternalCommand;
import org.melleno.client.externalprocess.ExternalProcess;
import org.melleno.client.externalprocess.ExternalProcessHelper;
import org.melleno.client.metadata.IImageMetadata;
import org.melleno.client.metadata.IImageMetadataTag;
import org.melleno.client.metadata.ImageMetadata;
import org.melleno.client.metadata.ImageMetadataExifTag;
import org.melleno.client.metadata.ImageMetadataNamespace;
import org.melleno.client.metadata.ImageMetadataTag;
import org.melleno.client.metadata.ImageMetadataTagValueType;
import org.melleno.client.resources.ResourceUrlHelper;
import org.melleno.client.service.imagemagick.convert.BufferedImageCreator;
import org.melleno.client.service.imagemagick.convert.MagickHelper;
import org.melleno.client.service.imagemagick.convert.MagickImageCreator;
import org.melleno.client.service.imagemagick.nativelib.ImageMagickBundleActivator;
import org.melleno.client.service.imagemagick.nativelib.ImageMagickNativeDependencyLoader;
import org.melleno.client.service.imaging.ImageExtensions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All functionality in this service requires this initialization first call.
 * <blockquote>imageMagickService.start();</blockquote> 
 */
public class ImageMagickService implements IImageMagickService  {
	private Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Used by updateImageInfoForWriting when the output parameter's quality is not accepted for a
	 * JPEG destination; PNG destinations use the separate default below instead.
	 */
	private static final int DefaultJpegQuality = 99;
	private static final int DefaultPngQuality = 59;
	
	/**
	 * Set only as the last step of start(), after the native load and the convert path lookup have
	 * both succeeded. A failure in either leaves it false. A missing identify executable does not.
	 */
	private boolean started;
	private BufferedImageCreator bufferedImageCreator;
	private MagickImageCreator magickImageCreator;
	private MagickHelper magickHelper;
	
	private ImageExtensions imageExtensions;
	/**
	 * Both paths are resolved in start(). identifyExePath stays null if its lookup failed, and
	 * loadMetadata checks for that.
	 */
	private String convertExePath;
	private String identifyExePath;
	/**
	 * Default limits are 20000 ms (20 s) for convert and 5000 ms (5 s) for identify. Each is
	 * passed to ExternalProcessHelper.run for its tool.
	 */
	private long convertTimeoutMillis = 20000;
	private long identifyTimeoutMillis = 5000;
	private PGStringUtility stringUtil;
	
	private ImageMagickOutputParameterHelper outputParamHelper = new ImageMagickOutputParameterHelper();
	
	
	@Override
	public boolean isStarted() {
		return started;
	}
	
	@Override
	public void start() {
		// Set before the loader and the first JMagick class are touched below.
		System.setProperty("jmagick.systemclassloader","no");
		
		log.debug("Loading ImageMagick.");
		
		stringUtil = new PGStringUtility();
		
		try {
			ImageMagickNativeDependencyLoader loader = new ImageMagickNativeDependencyLoader();
			loader.load();
			// Constructing an ImageInfo forces the JMagick native code to link now, so a missing
			// or broken library fails start() instead of the first real call. LinkageError is an
			// Error rather than an Exception, so it needs its own catch.
			new ImageInfo();
		} catch (LinkageError linkError) {
			throw new PGException("Failed to load ImageMagick. Cause: " + linkError, linkError);
		} catch (Exception anyException) {
			throw new PGException("Failed to load ImageMagick. Cause: " + anyException, anyException);
		}
		
		ResourceUrlHelper resourceUrlHelper = new ResourceUrlHelper();
		try {
			URL platformUrl = ImageMagickBundleActivator.getInstance().getConvertExeUrl();
			convertExePath = resourceUrlHelper.getExePath(platformUrl);
			log.debug("Using convert.exe: " + convertExePath);
		} catch (Exception anyException) {
			throw new PGException("Failed to locate convert.exe. Cause: " + anyException, anyException);
		}
		
		try {
			URL platformUrl = ImageMagickBundleActivator.getInstance().getIdentifyExeUrl();
			identifyExePath = resourceUrlHelper.getExePath(platformUrl);
			log.debug("Using identify.exe: " + identifyExePath);
		} catch (Exception anyException) {
			// A missing identify executable is only logged. start() still completes and only
			// loadMetadata fails later.
			log.warn("Failed to locate identify.exe. Cause: " + anyException, anyException);
		}
		
		bufferedImageCreator = new BufferedImageCreator();
		magickImageCreator = new MagickImageCreator();
		magickHelper = new MagickHelper();
		imageExtensions = new ImageExtensions();
		
		started = true;
	}
	
	private void checkStarted() {
		if (!started) {
			throw new PGException(getClass().getSimpleName() + " not yet started.");
		}
	}
	
	@Override
	public long getConvertTimeoutMillis() {
		return convertTimeoutMillis;
	}
	
	@Override
	public void setConvertTimeoutMillis(long convertTimeoutMillis) {
		this.convertTimeoutMillis = convertTimeoutMillis;
	}
	
	@Override
	public long getIdentifyTimeoutMillis() {
		return identifyTimeoutMillis;
	}
	
	@Override
	public void setIdentifyTimeoutMillis(long identifyTimeoutMillis) {
		this.identifyTimeoutMillis = identifyTimeoutMillis;
	}
	
	
	@Override
	public IImageMagickContainer loadImage(File imageFile) {
		checkStarted();
		
		// The null check comes first so isFile is never called on null; a directory or a
		// nonexistent path is rejected here too.
		if ((imageFile==null)||(imageFile.isFile()==false)) {
			throw new PGException("Image file: " + imageFile + " does not exist or is not a file.");
		}
		ImageMagickContainer imageContainer = new ImageMagickContainer();
		MagickImage image = null;
		
		try {
			log.debug("Reading file: {}", imageFile.getAbsolutePath());
			
			image = new MagickImage();
			ImageInfo imageInfo = new ImageInfo(imageFile.getAbsolutePath());
			image.readImage(imageInfo);
			
			BufferedImage bufImage = bufferedImageCreator.createBufferedImage(image);
			PGAssert.assertNotNull("BufferedImage cannot be null after createBufferedImage", bufImage);
			imageContainer.setBufferedImage(bufImage);
			
			// Metadata problems never fail the load; the container then simply holds null
			// metadata.
			IImageMetadata metadata = safeCreateImageMetadata(image);
			imageContainer.setImageMetadata(metadata);
		} catch (Exception anyException) {
			throw new PGException("Failed to load image: " + imageFile + "  Cause: " + anyException, anyException);
		} finally {
			// Runs on success as well as failure, so the MagickImage never outlives this call;
			// only what was stored in the container does.
			magickHelper.safeDestroyImages(image);
		}
		return imageContainer;
	}

	/**
	 * Chooses settings from the destination file name's extension, not from the image content.
	 * Extensions that are neither JPEG nor PNG leave the ImageInfo untouched. For example,
	 * "photo.jpg" with an unaccepted quality is written at 99.
	 */
	private void updateImageInfoForWriting(File imageFile, ImageInfo imageInfo, IImageMagickOutputParameter outputParam) throws MagickException {
		FilenameUtility filenameUtil = new FilenameUtility();
		String extension = filenameUtil.getFilenameExtension(imageFile.getAbsolutePath(), false);
		if (imageExtensions.isJpeg(extension)) {
			int jpegQuality = DefaultJpegQuality;
			if ((outputParamHelper.isValidJpegQuality(outputParam))) {
				jpegQuality = outputParam.getQuality();
			}
			imageInfo.setQuality(jpegQuality);
		} else if (imageExtensions.isPng(extension)) {
			int pngQuality = DefaultPngQuality;
			if ((outputParamHelper.isValidPngQuality(outputParam))) {
				pngQuality = outputParam.getQuality();
			}
			// PNG destinations get a fixed compression setting alongside the quality.
			imageInfo.setCompression(10);
			imageInfo.setQuality(pngQuality);
		}
	}

	@Override
	public IImageMagickOutputParameter createOutputParameter() {
		return new ImageMagickOutputParameter();
	}
	
	@Override
	public void writeImage(BufferedImage bufferedImage, File imageFile, IImageMagickOutputParameter outputParam) {
		PGAssert.assertNotNullParameter("bufferedImage", bufferedImage);
		PGAssert.assertNotNullParameter("imageFile", imageFile);
		checkStarted();
		
		// Rejected before any native conversion work is done.
		if (imageFile.isDirectory()) {
			throw new PGException("Cannot write image. A directory with the same path already exists: " + imageFile);
		}
		
		MagickImage image = null;
		try {
			// Conversion has its own try so that its failure is reported as "create" rather than
			// "write".
			image = magickImageCreator.createMagickImage(bufferedImage);
			PGAssert.assertNotNullObject("Returned image cannot be null", image);
		} catch (Exception anyException) {
			throw new PGException("Failed to create image for writing to: " + imageFile + "  Cause: " + anyException);
		}
		
		try {
			String outputFilename = imageFile.getAbsolutePath();
			log.debug("Writing file: {}", outputFilename);
			
			image.setFileName(outputFilename);
			ImageInfo imageInfo = new ImageInfo();
			updateImageInfoForWriting(imageFile, imageInfo, outputParam);
			image.setQuality(imageInfo.getQuality()); // today's ImageMagick writes at the image's quality, not the ImageInfo's
			
			PerformanceData pd = new PerformanceData();
			pd.begin("Image Magick image file [" + outputFilename + "] write");
			image.writeImage(imageInfo);
			pd.end();
		} catch (Exception anyException) {
			log.error(anyException.getMessage(), anyException);
			throw new PGException("Failed to write image to: " + imageFile + "  Cause: " + anyException);
		} finally {
			magickHelper.safeDestroyImages(image);
		}
		// These checks run after the native image is destroyed. A write that returned normally but
		// left no file, or a 0-byte file, still fails.
		if (imageFile.isFile() == false) {
			throw new PGException("Failed to write image to: " + imageFile + "   File does not exist.");
		}
		if (imageFile.length() == 0) {
			throw new PGException("Failed to write image to: " + imageFile + " Output was 0 bytes.");
		}
	}
	
	@Override
	public IImageMagickContainer loadImage(byte[] encodedImageBytes) {
		checkStarted();
		// An empty array is rejected just like null, before any native object is created.
		if (encodedImageBytes==null || encodedImageBytes.length==0) {
			throw new PGException("No image bytes to read: " + encodedImageBytes);
		}
		
		ImageMagickContainer imageContainer = new ImageMagickContainer();
		MagickImage image = null;
		
		try {
			log.debug("Reading from memory: {} bytes", encodedImageBytes.length);
			
			image = new MagickImage();
			ImageInfo imageInfo = new ImageInfo();
			
			image.blobToImage(imageInfo, encodedImageBytes);
			
			BufferedImage bufImage = bufferedImageCreator.createBufferedImage(image);
			PGAssert.assertNotNull("BufferedImage cannot be null after createBufferedImage", bufImage);
			imageContainer.setBufferedImage(bufImage);
			
			IImageMetadata metadata = safeCreateImageMetadata(image);
			imageContainer.setImageMetadata(metadata);
		} catch (Exception anyException) {
			throw new PGException("Failed to load image from bytes: " + encodedImageBytes + "  Cause: " + anyException, anyException);
		} finally {
			magickHelper.safeDestroyImages(image);
		}
		return imageContainer;
	}
	
	/**
	 * Turns any metadata failure into a logged warning and a null result, so image loading can
	 * continue.
	 */
	private IImageMetadata safeCreateImageMetadata(MagickImage magickImage) {
		try {
			return createImageMetadata(magickImage);
		} catch (Exception anyException) {
			log.warn("Failed to read metadata for in-memory image.", anyException);
		}
		return null;
	}

	/**
	 * Asks the image for every attribute listed in MetadataAttributeMapping. Each attribute found
	 * is added with its raw string and a typed value, and the typed value is left null when
	 * parsing throws. Returns null rather than an empty ImageMetadata when no attribute was found.
	 * For example, a single found attribute whose value fails to parse yields metadata with one
	 * entry whose typed value is null.
	 */
	private IImageMetadata createImageMetadata(MagickImage magickImage) throws MagickException, ParseException {
		boolean added = false;
		ImageMetadata metadata = new ImageMetadata();
		for (MetadataAttributeMapping magickAttribute : MetadataAttributeMapping.values()) {
			String attribute = magickAttribute.getMagickAttributeName();
			String rawValue = magickImage.getImageAttribute(attribute);
			if (rawValue != null) {
				IImageMetadataTag tag = magickAttribute.getTag();
				Object typedValue = null;
				try {
					typedValue = tag.parseValue(rawValue);
				} catch (Exception anyException) {
					//we still want the metadata, even if we can't create a custom object for the tag value
				}
				metadata.add(tag, rawValue, typedValue);
				added = true;
			}
		}
		if (!added) {
			return null;
		} else {
			return metadata;
		}
	}
	
	@Override
	public void createThumbnail(File sourceImageFile, int maxThumbWidth, int maxThumbHeight, File destThumbnailFile, IImageMagickOutputParameter outputParam) {
		checkStarted();
		
		PGAssert.assertNotNullParameter("sourceImageFile", sourceImageFile);
		PGAssert.assertNotNullParameter("destThumbnailFile", destThumbnailFile);
		
		// File.equals compares path names, so only paths that compare equal are caught here.
		if (sourceImageFile.equals(destThumbnailFile)) {
			throw new PGException("Source image and destination thumbnail cannot be the same file: " + sourceImageFile);
		}
		if (!sourceImageFile.canRead()) {
			throw new PGException("Source image file does not exist or cannot be read.");
		}
		// Both bounds must be at least 2; for example, 1x100 is rejected.
		if ((maxThumbWidth <= 1) || (maxThumbHeight <= 1)) {
			throw new PGException("Maximum thumbnail width and height must be > 1. Width: " + maxThumbWidth + " Height: " + maxThumbHeight);
		}
		
		try {
			ExternalCommand cmd = new ExternalCommand();
			List<String> commandArray = new ArrayList<String>();
			
			// For a 100x80 bound the arguments become: convert path, -size, 200x160, source path,
			// -auto-orient, an optional -quality and value, -thumbnail, 100x80, destination path.
			commandArray.add(convertExePath);
			commandArray.add("-size");
			
			//size hint for reading the source, twice the thumbnail bounds
			int sampleWidth = maxThumbWidth * 2;
			int sampleHeight = maxThumbHeight * 2;
			String sampleWidthByHeight = sampleWidth + "x" + sampleHeight;
			commandArray.add(sampleWidthByHeight);
			commandArray.add(sourceImageFile.getAbsolutePath());
			commandArray.add("-auto-orient");
			
			// Quality is checked against the JPEG rule whatever the destination format. When it is
			// not accepted, no -quality argument is passed at all.
			if (outputParamHelper.isValidJpegQuality(outputParam)) {
				commandArray.add("-quality");
				commandArray.add("" + outputParam.getQuality());
			}
			
			commandArray.add("-thumbnail");
			String thumbnailWidthByHeight = maxThumbWidth + "x" + maxThumbHeight;
			commandArray.add(thumbnailWidthByHeight);
			
			commandArray.add(destThumbnailFile.getAbsolutePath());
			
			cmd.setCommandArray(commandArray.toArray(new String[0]));
			
			ExternalProcessHelper procHelper = new ExternalProcessHelper();
			// Runs convert under the convert timeout. Any failure, including the readability check
			// below, is wrapped into one PGException naming both files.
			procHelper.run(cmd, getConvertTimeoutMillis(), "convert.exe input image file: " + sourceImageFile);
			
			// The readable output file is the only evidence of success checked here.
			if (!destThumbnailFile.canRead()) {
				throw new PGException("After convert.exe completed, thumbnail file was not created or cannot be read: " + destThumbnailFile);
			}
		} catch (Exception anyException) {
			throw new PGException("Failed to write thumbnail using ImageMagick convert.exe. Source file: " + sourceImageFile + "  Dest file: " + destThumbnailFile + "  Cause: " + anyException, anyException);
		}
	}
	
	@Override
	public IImageMetadata loadMetadata(File imageFile) {
		checkStarted();
		// Guards against the case where start() only warned that identify could not be located.
		if (PGStringUtility.isEmptyString(identifyExePath)) {
			throw new PGException("ImageMagick's identify.exe wasn't found during ImageService init. Cannot load image metadata for: " + imageFile);
		}
		
		PGAssert.assertNotNullParameter("sourceImageFile", imageFile);
		
		if (!imageFile.canRead()) {
			throw new PGException("Source image file does not exist or cannot be read.");
		}
		
		IImageMetadata metadata = null;
		
		try {
			ExternalCommand cmd = new ExternalCommand();
			List<String> commandArray = new ArrayList<String>();
			
			commandArray.add(identifyExePath);
			commandArray.add("-format");
			// Asks identify to print every EXIF and IPTC property of the image, one
			// "namespace:name=value" entry per line. That is the layout
			// createMetadataFromIdentifyOutput parses.
			commandArray.add("%[exif:*]%[iptc:*]");
			
			commandArray.add(imageFile.getAbsolutePath());
			
			cmd.setCommandArray(commandArray.toArray(new String[0]));
			
			PerformanceData perfData = new PerformanceData(this);
			perfData.begin("load metadata");
			
			ExternalProcessHelper procHelper = new ExternalProcessHelper();
			ExternalProcess process = procHelper.run(cmd, getIdentifyTimeoutMillis(), "identify.exe input image file: " + imageFile);
			
			// At most 64*1024 = 65536 units of process output are read; the metadata is built from
			// that string.
			String metadataAsString = process.getOutputAsString(64*1024);
			
			perfData.end();
			
			// Empty output leaves metadata null, which is logged at debug level and returned to
			// the caller.
			if (!PGStringUtility.isEmptyString(metadataAsString)) {
				metadata = createMetadataFromIdentifyOutput(metadataAsString);
			}
		} catch (Exception anyException) {
			throw new PGException("Failed to read metadata using ImageMagick identify.exe. Source file: " + imageFile + " Cause: " + anyException, anyException);
		}
		if (metadata==null) {
			log.debug("No metadata found in: " + imageFile);
		}
		return metadata;
	}

	/**
	 * Matches by prefix, so any namespace starting with "exif" qualifies; null or empty gives
	 * false. IPTC lines such as "iptc:..." therefore return false and are dropped by the parser.
	 */
	private boolean isExifIdentifyNamespace(String namespace) {
		if (PGStringUtility.isEmptyString(namespace)) {
			return false;
		}
		if (namespace.startsWith("exif")) {
			return true;
		} 
		return false;
	}

	/**
	 * Parses identify output line by line. Each line is split into namespace and rest at ":", then
	 * the rest into field name and value at "=", and every part is null-checked before trimming.
	 * For example, "exif:Make=Canon" gives namespace "exif", field "Make" and value "Canon".
	 * Unlike createImageMetadata, this returns an ImageMetadata with no tags, rather than null,
	 * when no line is in an exif namespace.
	 */
	private IImageMetadata createMetadataFromIdentifyOutput(String metadataAsString) throws IOException {
		BufferedReader reader = null;
		Pattern namespaceSeparatorPattern = Pattern.compile(":");
		Pattern nameValueSeparatorPattern = Pattern.compile("=");
		
		ImageMetadata metadata = new ImageMetadata();
		try {
			reader = new BufferedReader(new StringReader(metadataAsString));
			String line = reader.readLine();
			while (line != null) {
				String[] namespaceAndRest = stringUtil.splitInTwo(namespaceSeparatorPattern, line);
				String namespace = namespaceAndRest[0];
				if (namespace != null) {
					namespace = namespace.trim();
				}
				String rest = namespaceAndRest[1];
				String[] nameAndValue = stringUtil.splitInTwo(nameValueSeparatorPattern, rest);
				String fieldName = nameAndValue[0];
				if (fieldName != null) {
					fieldName = fieldName.trim();
				}
				String tagRawValue = nameAndValue[1];
				if (tagRawValue != null) {
					tagRawValue = tagRawValue.trim();
				}
				if (isExifIdentifyNamespace(namespace)) {
					IImageMetadataTag tag = ImageMetadataExifTag.findTagByFieldName(fieldName);
					// Field names unknown to ImageMetadataExifTag get a STRING-typed EXIF tag with
					// id 0 built from the name. Their raw value is kept instead of discarded.
					if (tag == null) {
						//use a string type as a fallback. At least we will retain the value even if we 
						// have to treat it like a string.
						ImageMetadataTag mdTag = new ImageMetadataTag();
						mdTag.setNamespace(ImageMetadataNamespace.EXIF);
						mdTag.setName(fieldName);
						mdTag.setId(0);
						mdTag.setValueType(ImageMetadataTagValueType.STRING);
						tag = mdTag;
					}
					if (tag != null) {
						Object typedValue = null;
						try {
							// A parse failure is logged and the line is still added with a null
							// typed value. An add failure is logged and only that line is lost, so
							// one bad line never stops the lines that follow.
							typedValue = tag.parseValue(tagRawValue);
						} catch (Exception anyException) {
							log.error("Failed to parse tag to metadata for: " + fieldName + "   Value: " + tagRawValue + " Cause: " + anyException, anyException);
						}
						try {
							metadata.add(tag, tagRawValue, typedValue);
						} catch (Exception anyException) {
							log.error("Failed to add metadata tag to metadata for: " + fieldName + "   Value: " + tagRawValue + " Cause: " + anyException, anyException);
						}
					}
				}
				line = reader.readLine();
			};
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return metadata;
	}

}
