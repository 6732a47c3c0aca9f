/*
 * Stores rendered images on disk under the folder given to start, one sub-folder per source image
 * and one file per cache key. Reads, writes and presence checks all derive the same path from the
 * key through getEntryFile, getEntryName and getImageFolder, so an entry exists exactly when that
 * file does. findNearestSize scans a folder's file names to find other stored sizes of the same
 * entry. start must run first, since getImageFolder throws while cacheFolder is null.
 */
package org.melleno.client.service.imaging.rendercache;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

import org.eclipse.swt.graphics.ImageData;
import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.FilesystemImageHandle;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.imp0rt.MutatingFileSystemImageHandle;
import org.melleno.client.service.imaging.PGSize;
import org.melleno.client.service.imaging.imageservice.IImageContainerMutable;
import org.melleno.client.service.imaging.imageservice.ImageContainer;
import org.melleno.client.service.imaging.rw.save.ImageFileSaver;
import org.melleno.client.service.imaging.rw.save.parameter.ISaveImageParameterMutable;
import org.melleno.client.service.imaging.rw.save.parameter.SaveImageParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps rendered images as files in the cache folder: one sub-folder per image, one file per entry
 * <code>&lt;entry type&gt;-&lt;index&gt;[-&lt;w&gt;x&lt;h&gt;].&lt;extension&gt;</code>, the extension chosen by the
 * {@link IImageEncodingStrategy}.
 */
public class RenderedImageCache implements IRenderedImageCache {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private File cacheFolder;
    private IImageEncodingStrategy imageEncodingStrategy;

    /**
     * Accepts an existing folder or creates it with its parents; the strategy is kept because it
     * decides the file extension of every entry.
     */
    @Override
    public void start(File cacheFolder, IImageEncodingStrategy imageEncodingStrategy) {
        PGAssert.assertNotNullParameter("cacheFolder", cacheFolder);
        PGAssert.assertNotNullParameter("imageEncodingStrategy", imageEncodingStrategy);
        if (!cacheFolder.isDirectory() && !cacheFolder.mkdirs()) {
            throw new PGException("Failed to find or create the rendered image cache folder: " + cacheFolder);
        }
        this.cacheFolder = cacheFolder;
        this.imageEncodingStrategy = imageEncodingStrategy;
        logger.debug("Rendered image cache started in {}", cacheFolder);
    }

    @Override
    public IImageEncodingStrategy getImageEncodingStrategy() {
        return this.imageEncodingStrategy;
    }

    @Override
    public IRenderedImageCacheKeyMutable createRenderedImageCacheKeyMutable(IImageHandle imageHandle) {
        return new RenderedImageCacheKey(imageHandle);
    }

    @Override
    public IImageContainerMutable createImageContainerMutable() {
        return new ImageContainer();
    }

    @Override
    public ISaveImageParameterMutable createSaveImageParameter() {
        return new SaveImageParameter();
    }

    @Override
    public BufferedImage getImage(IRenderedImageCacheKey renderedImageCacheKey) {
        // Returns null both when nothing is cached and when reading fails, and ImageIO.read itself
        // returns null if no installed reader accepts the file.
        File file = getCacheImageFile(renderedImageCacheKey);
        if (file == null) {
            return null;
        }
        BufferedImage image = null;
        try {
            image = ImageIO.read(file);
        } catch (Exception ex) {
            logger.warn("Failed to read cached image: " + file, ex);
        }
        return image;
    }

    @Override
    public ImageData getImageViaSwt(IRenderedImageCacheKey renderedImageCacheKey) {
        File file = getCacheImageFile(renderedImageCacheKey);
        if (file == null) {
            return null;
        }
        ImageData imageData = null;
        try {
            // SWT decodes the file straight into ImageData; a decode failure is logged and yields
            // null.
            imageData = new ImageData(file.getAbsolutePath());
        } catch (Exception ex) {
            logger.warn("Failed to read cached image: " + file, ex);
        }
        return imageData;
    }

    @Override
    public boolean containsImage(IRenderedImageCacheKey renderedImageCacheKey) {
        return getCacheImageFile(renderedImageCacheKey) != null;
    }

    @Override
    public void putImage(IRenderedImageCacheKey renderedImageCacheKey, BufferedImage bufferedImage, ISaveImageParameterMutable saveImageParameter) {
        PGAssert.assertNotNullParameter("renderedImageCacheKey", renderedImageCacheKey);
        PGAssert.assertNotNullParameter("bufferedImage", bufferedImage);
        File file = getEntryFile(renderedImageCacheKey);
        File imageFolder = file.getParentFile();
        if (!imageFolder.isDirectory() && !imageFolder.mkdirs()) {
            throw new PGException("Failed to create rendered image cache folder: " + imageFolder);
        }
        logger.debug("Caching {} in {}", renderedImageCacheKey, file);
        new ImageFileSaver().save(bufferedImage, saveImageParameter, file);
    }

    @Override
    public void removeAllImages(IImageHandle imageHandle, boolean includeOriginalImages) {
        // With includeOriginalImages false, entries whose names start with the Original or
        // EmbeddedThumbnail type are kept and all others are deleted.
        File imageFolder = getImageFolder(imageHandle);
        File[] files = imageFolder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Originals and embedded thumbnails come from the unedited image file
            boolean isOriginal = file.getName().startsWith(RenderedImageCacheEntryType.Original + "-")
                    || file.getName().startsWith(RenderedImageCacheEntryType.EmbeddedThumbnail + "-");
            if ((includeOriginalImages || !isOriginal) && !file.delete()) {
                logger.warn("Failed to delete cached image: {}", file);
            }
        }
        // File.delete fails on a non-empty directory, so the folder goes away only when no entry
        // remains.
        imageFolder.delete();
    }

    @Override
    public PGSize findNearestSize(IRenderedImageCacheKey renderedImageCacheKey, boolean allowSmallerImage) {
        // Picks, among stored sizes of this key's type and index, the smallest-area one covering
        // the requested size in both dimensions, else, if allowed, the largest-area one that does
        // not.
        PGSize size = renderedImageCacheKey.getImageSize();
        // The trailing dash makes the prefix match only sized entries: for Original index 0 it
        // matches Original-0-640x480 but not Original-0 or Original-10-640x480.
        String prefix = getEntryName(renderedImageCacheKey, false) + "-";
        File[] files = getImageFolder(renderedImageCacheKey.getImageHandle()).listFiles();
        if ((files == null) || (size == null)) {
            return null;
        }
        PGSize nearestLarger = null;
        PGSize nearestSmaller = null;
        for (File file : files) {
            String name = file.getName();
            if (!name.startsWith(prefix)) {
                continue;
            }
            // Takes the text between the prefix and the last dot, for example 640x480, and splits
            // it on x into width and height.
            String[] dimensions = name.substring(prefix.length(), name.lastIndexOf('.')).split("x");
            PGSize cachedSize = new PGSize(Integer.parseInt(dimensions[0]), Integer.parseInt(dimensions[1]));
            // Example: asking for 300x200 with 400x300, 800x600 and 250x250 stored gives 400x300,
            // the covering size of least area (120000 against 480000); 250x250 is too narrow and
            // only becomes a smaller candidate.
            if ((cachedSize.getWidth() >= size.getWidth()) && (cachedSize.getHeight() >= size.getHeight())) {
                if ((nearestLarger == null) || (area(cachedSize) < area(nearestLarger))) {
                    nearestLarger = cachedSize;
                }
            } else if ((nearestSmaller == null) || (area(cachedSize) > area(nearestSmaller))) {
                // A size larger in one dimension but short in the other, such as 1000x100 for
                // 300x200, also lands here.
                nearestSmaller = cachedSize;
            }
        }
        // A smaller size is returned only when no covering size exists and the caller allows it;
        // otherwise the result may be null.
        if ((nearestLarger == null) && allowSmallerImage) {
            return nearestSmaller;
        }
        return nearestLarger;
    }

    @Override
    public File getCacheImageFile(IRenderedImageCacheKey renderedImageCacheKey) {
        File file = getEntryFile(renderedImageCacheKey);
        return file.isFile() ? file : null;
    }

    private static long area(PGSize size) {
        // Widened to long before multiplying so large dimensions such as 50000x50000 cannot
        // overflow int.
        return (long) size.getWidth() * size.getHeight();
    }

    private File getEntryFile(IRenderedImageCacheKey renderedImageCacheKey) {
        // Both reads and writes build the path here, so changing the naming scheme leaves entries
        // already on disk unreachable.
        String name = getEntryName(renderedImageCacheKey, true) + "." + this.imageEncodingStrategy.getExtension(renderedImageCacheKey);
        return new File(getImageFolder(renderedImageCacheKey.getImageHandle()), name);
    }

    private static String getEntryName(IRenderedImageCacheKey renderedImageCacheKey, boolean withSize) {
        // Example: type Original, index 0 and size 640x480 give Original-0-640x480; with no size,
        // or withSize false as findNearestSize uses, just Original-0.
        String name = renderedImageCacheKey.getRenderedImageCacheEntryType() + "-" + renderedImageCacheKey.getRenderedImageIndex();
        PGSize size = renderedImageCacheKey.getImageSize();
        if (withSize && (size != null)) {
            name += "-" + size.getWidth() + "x" + size.getHeight();
        }
        return name;
    }

    /**
     * The folder of an image: library images by their UUID, image files by their path (and their length and
     * modification time for a {@link MutatingFileSystemImageHandle}).
     */
    private File getImageFolder(IImageHandle imageHandle) {
        if (this.cacheFolder == null) {
            throw new PGException(getClass().getSimpleName() + " is not started.");
        }
        IImageHandle handle = imageHandle;
        // A decorated handle is unwrapped one level so it shares the folder of the handle it
        // wraps.
        if (handle instanceof IDecoratedImageHandle) {
            handle = ((IDecoratedImageHandle) handle).getImageHandle();
        }
        String name;
        if (handle instanceof DbImageHandle) {
            name = "image-" + ((DbImageHandle) handle).getImageUuid();
        } else if (handle instanceof MutatingFileSystemImageHandle) {
            MutatingFileSystemImageHandle fileHandle = (MutatingFileSystemImageHandle) handle;
            // Length and modification time are part of the hash, so a changed file maps to a new
            // folder and its old entries are no longer reached.
            name = "file-" + md5(fileHandle.getFile().getAbsolutePath() + "|" + fileHandle.getLength() + "|" + fileHandle.getLastModified());
        } else if (handle instanceof FilesystemImageHandle) {
            name = "file-" + md5(((FilesystemImageHandle) handle).getFile().getAbsolutePath());
        } else {
            throw new PGException("Unsupported image handle for the rendered image cache: " + imageHandle);
        }
        return new File(this.cacheFolder, name);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // %032x restores leading zeros that BigInteger drops, so each folder name has exactly
            // 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception ex) {
            throw new PGException("Failed to create digest. Cause: " + ex, ex);
        }
    }
}
