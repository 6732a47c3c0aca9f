package org.melleno.client.service.imaging;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.melleno.client.common.PGAssert;

/**
 * A utility class which provides mappings from various file extentions to
 * extensions for specific formats. For example, both '.jpg' and '.jpeg'
 * map to the jpeg image type.
 */
public class ImageExtensions
{
    public static final String [] JpegExtensions =
    {
        "jpeg", "jpg"
    };
    
    public static final String [] TiffExtensions =
    {
        "tiff", "tif"
    };
    
    public static final String [] BmpExtensions =
    {
        "bmp"
    };
    
    public static final String [] GifExtensions =
    {
        "gif"
    };
    
    public static final String [] PngExtensions =
    {
        "png", "png"
    };
    
    private Set<String> jpegExtensionSet = new HashSet<String>();
    private Set<String> tiffExtensionSet = new HashSet<String>();
    private Set<String> pngExtensionSet = new HashSet<String>();
    private Set<String> supportedExtensions = new HashSet<String>();

    /**
     * Default constructor
     */
    public ImageExtensions()
    {
        jpegExtensionSet.addAll(Arrays.asList(JpegExtensions));
        tiffExtensionSet.addAll(Arrays.asList(TiffExtensions));
        pngExtensionSet.addAll(Arrays.asList(PngExtensions));
        supportedExtensions.addAll(Arrays.asList(JpegExtensions));
        supportedExtensions.addAll(Arrays.asList(TiffExtensions));
        supportedExtensions.addAll(Arrays.asList(BmpExtensions));
        supportedExtensions.addAll(Arrays.asList(GifExtensions));
        supportedExtensions.addAll(Arrays.asList(PngExtensions));
    }

    /**
     * @param extension the image extension whose image type is required. This
     * does not have to start with a '.'
     *  
     * @param extensionSet the set of lower case extensions without a leading '.', like 'jpeg', 'jpg'
     * 
     * @return true if extension is present in the set, no matter
     * whether there is a leading '.' or not or whether there are lower
     * or upper case letters.
     */
    private boolean isExtensionInSet(String extension, Set<String> extensionSet)
    {
        PGAssert.assertNotNullParameter("extension", extension);

        String lowerExtension = extension.toLowerCase();
        if(lowerExtension.startsWith(".") && (lowerExtension.length() > 1))
        {
            lowerExtension =
                lowerExtension.substring(1);
        }

        boolean rval = extensionSet.contains(lowerExtension);

        return rval;
    }

    /**
     * @param extension the image extension whose image type is required. This
     * does not have to start with a '.'
     *  
     * @return true if extension is for a jpeg file, no matter 
     * whether there is a leading '.' or not or whether there are lower
     * or upper case letters.
     */
    public boolean isJpeg(String extension) {
        return isExtensionInSet(extension, jpegExtensionSet);
    }
    
    /**
     * Method that returns true if a filename with that extension is an PNG image. 
     * @param extension the image extension whose image type is required. This
     * does not have to start with a '.'
     * @return true if extension is for a PNG file format, otherwise false
     */
    public boolean isPng(String extension) {
        return isExtensionInSet(extension, pngExtensionSet);
    }

    /**
     * @param extension the image extension whose image type is required. This
     * does not have to start with a '.'
     *  
     * @return true if extension is for a tiff file, no matter 
     * whether there is a leading '.' or not or whether there are lower
     * or upper case letters.
     */
    public boolean isTiff(String extension)
    {
        return isExtensionInSet(extension, tiffExtensionSet);
    }
    
    /**
     * @return the primary extension for tiff
     */
    public String getPrimaryTiffExtension()
    {
        return TiffExtensions[0];
    }

    /**
     * @return the primary extension for ppm
     */
    public String getPrimaryPpmExtension()
    {
        return "ppm";
    }

    /**
     * @return the primary extension for jpeg
     */
    public String getPrimaryJpegExtension()
    {
        return JpegExtensions[0];
    }
    
    /**
     * @return the primary extension for PNG
     */
    public String getPrimaryPngExtension()
    {
        return PngExtensions[0];
    }

    /**
     * @return a copy of the set supported extensions
     */
    public Set<String> getSupportedExtensions()
    {
        HashSet<String> copy = new HashSet<String>(supportedExtensions);
        return copy;
    }
}
