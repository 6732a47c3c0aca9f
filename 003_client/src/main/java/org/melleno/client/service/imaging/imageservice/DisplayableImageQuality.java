package org.melleno.client.service.imaging.imageservice;

/**
 * Value object to store relative quality of a display image. A higher
 * "quality value" indicates a better image quality for a given
 * DisplayableImageQuality instance.
 *
 */
public class DisplayableImageQuality
{
    private String symbolicName;    
    private double qualityValue;

    public static final DisplayableImageQuality Original = new DisplayableImageQuality("Original", 10000000);
    public static final DisplayableImageQuality PreviewMedium = new DisplayableImageQuality("PreviewMedium", 10000);
    public static final DisplayableImageQuality EmbeddedThumbnail = new DisplayableImageQuality("EmbeddedThumbnail", 100);
    public static final DisplayableImageQuality GeneratedThumbnail = new DisplayableImageQuality("GeneratedThumbnail", 10);
    
    public DisplayableImageQuality(String symbolicName, double qualityValue)
    {
        this.symbolicName = symbolicName;
        this.qualityValue = qualityValue;
    }
    
    /**
     * Returns true if the quality of this instance is better than the quality
     * of the DisplayableImageQuality passed as an argument.
     * 
     * @param comparisonQuality DisplayableImageQuality to be compared to this instance
     * of DisplayableImageQuality
     * @return 
     * <ul>
     * <li>true if the quality of this instance is better than the quality of the comparisonQuality 
     * DisplayableImageQuality; </li>
     * <li>false if the comparisonQuality instance is null or the instance quality is equal to or worse than the 
     * comparisonQuality. </li>
     * </ul>
     */
    public boolean isBetterQuality(DisplayableImageQuality comparisonQuality)
    {
        boolean isBetterQuality = false;
        if ((comparisonQuality != null) && (this.getQualityValue() > comparisonQuality.getQualityValue()))
        {
            isBetterQuality = true;
        }
        return isBetterQuality;
    }

    /**
     * Returns true if the quality of this instance is equal to the quality of
     * the DisplayableImageQuality passed as an argument.
     * 
     * @param comparisonQuality DisplayableImageQuality to be compared to this instance
     * of DisplayableImageQuality
     * @return 
     * <ul>
     * <li>false if the comparisonQuality instance is null or the instance quality is better or worse than the 
     * comparisonQuality.</li>
     * <li>true if this instance of DisplayableImageQuality is equal to the comparisonQuality 
     * DisplayableImageQuality.</li> 
     * </ul>
     */
    public boolean isEqualQuality(DisplayableImageQuality comparisonQuality)
    {
        boolean isEqualQuality = false;
        if (comparisonQuality != null)
        {
            if (comparisonQuality.getQualityValue() == this.getQualityValue())
            {
                isEqualQuality = true;
            }
        }
        return isEqualQuality;
    }

    /**
     * Returns true if the quality of this instance is the same or better than the quality of the 
     * input argument instance.
     * 
     * @param comparisonQuality DisplayableImageQuality to be compared to this instance
     * of DisplayableImageQuality
     * @return 
     * <ul>
     * <li>false if the comparisonQuality instance is null or the instance quality is worse than the 
     * comparisonQuality.</li>
     * <li>true if the comparisonQuality instance is valid and the instance quality is better than the 
     * comparisonQuality.</li>
     * <li>true if the comparisonQuality instance is valid and is equal to this instance of DisplayableImageQuality.</li> 
     * </ul>
     */    
    public boolean isEqualOrBetterQuality(DisplayableImageQuality comparisonQuality)
    {
        boolean isEqualOrBetterQuality = false;
        if (this.isBetterQuality(comparisonQuality) || this.isEqualQuality(comparisonQuality))
        {
            isEqualOrBetterQuality = true;
        }
        return isEqualOrBetterQuality;
    }
    
    public double getQualityValue()
    {
        return qualityValue;
    }

    public String getSymbolicName()
    {
        return symbolicName;
    }

    @Override
    public String toString()
    {
        return "[DisplayableImageQuality: symbolicName=" + this.symbolicName
                + ", qualityValue=" + this.qualityValue + "]";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(qualityValue);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DisplayableImageQuality other = (DisplayableImageQuality) obj;
        if (Double.doubleToLongBits(qualityValue) != Double.doubleToLongBits(other.qualityValue))
            return false;
        return true;
    }
}
