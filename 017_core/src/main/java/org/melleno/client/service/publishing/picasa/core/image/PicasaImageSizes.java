package org.melleno.client.service.publishing.picasa.core.image;

import com.google.gdata.data.Link;
import com.google.gdata.data.media.mediarss.MediaContent;
import com.google.gdata.data.media.mediarss.MediaGroup;
import com.google.gdata.data.photos.PhotoEntry;

import java.util.ArrayList;
import java.util.List;

import org.melleno.client.common.PGStringUtility;

public class PicasaImageSizes {
    private PicasaImageSize medium;
    private PicasaImageSize large;
    private PicasaImageSize small;
    private PicasaImageSize thumbnail;
    
    private PhotoEntry image;
    
    private String urlPrefix;
    private String urlSuffix;
    
    private final static String URL_PATH_SEPARATOR = "/";
    private final static String MEDIUM = "Medium";
    private final static String LARGE = "Large";
    private final static String SMALL = "Small";
    private final static String THUMBNAIL = "Thumbnail";
    
    /**
     * Constructs all the sizes of a published image, except the original image.
     * The original image can be constructed with the <code>PhotoEntry</code> passed in, if needed.
     * 
     * @param photo
     */
    public PicasaImageSizes(PhotoEntry photo) {
        // TODO assertions etc.
        image = photo;
        processImage();
        
        medium = new PicasaImageSize(MEDIUM, 400, 300, constructImageUrl(400));
        large = new PicasaImageSize(LARGE, 800, 600, constructImageUrl(800));
        small = new PicasaImageSize(SMALL, 288, 216, constructImageUrl(288));
        thumbnail = new PicasaImageSize(THUMBNAIL, 144, 108, constructImageUrl(144));
    }
    
    /**
     * <p>Sample: If PhotoEntry's media-edit url is like below:
     * 
     * http://picasaweb.google.com/data/feed/api/user/{username}/albumid/5308772692039264625/photoid/5308772693256405106
     * 
     * The full size image's URL can be constructed like below:
     * 
     * http://www.googledomain.com/blahblah/blahblah/Cartoon.jpg
     * 
     * This method abstracts the last "path-like" element from the url. So constructing
     * other size URLs becomes easy:
     * 
     * http://www.googledomain.com/blahblah/blahblah /s400 /Cartoon.jpg
     * 
     * Above prefix + suffix is good for creating all medium-sized images.
     * </p>
     */
    private void processImage() {
        final MediaGroup mediaGroup = image.getMediaGroup();
        final List<MediaContent> mediaContent = mediaGroup.getContents();
        // TODO how do we know for sure only 1 image object exists in the media group?
        // TODO test child elements of feeds/entries are not traversed/processed. This is important for some PhotoEntries especially
        for(MediaContent content : mediaContent) {
            if(content.getMedium().equalsIgnoreCase("image")) {
                final String originalImageUrl = content.getUrl();
                // split at the last path separator
                final int slashIndex = originalImageUrl.lastIndexOf(URL_PATH_SEPARATOR);
                
                if(slashIndex != -1) { // ensure "/" found
                    urlPrefix = originalImageUrl.substring(0, slashIndex);
                    urlSuffix = originalImageUrl.substring(slashIndex);
                } 
            }
        }
    }
    
    private String createSizeSpecificUrl(int size) {
        return new StringBuilder(URL_PATH_SEPARATOR)
            .append("s")
            .append(size).toString();
    }
    
    /**
     * Prepares the URL for a specific image size. If the prefix/suffix information is not available,
     * then we kinda have to use the full image size url. It will consume bandwidth, but at least will
     * have been functional.
     * 
     * @param size
     */
    private String constructImageUrl(int size) {
        if (PGStringUtility.isEmptyString(urlPrefix) || PGStringUtility.isEmptyString(urlSuffix)) {
            // return the full-size image url. we kinda have to, but at least will
            // have been functional.
            final Link link = image.getLink("media-edit", "image/jpeg");
            if (link != null) {
                // reuse Picasa's link to media edit URL
                return link.getHref();
            } else {
                // time to give up - we have no image URL
                return "";
            }
        }
        // now do some string manipulation based on prefix and suffix, and move on
        return new StringBuilder(
            urlPrefix)
                .append(createSizeSpecificUrl(size))
                .append(urlSuffix).toString();
        
    }
    
    public static String getMediumSizeName() { return MEDIUM; }
    public static String getLargeSizeName() { return LARGE; }
    public static String getSmallSizeName() { return SMALL; }
    public static String getThumbnailSizeName() { return THUMBNAIL; }
    
    /**
     * @return The image sizes as a list, with all attributes except Original size image's
     * byte size. Caller can add originalImageSize to the list if necessary.
     */
    public List<PicasaImageSize> getAllImageSizes() {
        List<PicasaImageSize> imageSizes = new ArrayList<PicasaImageSize>();
        imageSizes.add(medium);
        imageSizes.add(large);
        imageSizes.add(small);
        imageSizes.add(thumbnail);
        return imageSizes;
    }

}
