package org.melleno.client.service.imaging.histogram;

/**
 * Value object that records the data of a histogram.
 * This object has no immutable/mutable dichotomy in that
 * the object is basically created in one shot after
 * the histogram data is calculated.
 *
 */
public interface IHistogramData {

   /**
    * Value of largest value within the intensityArray -- i.e., the highest number
    * of pixels for any luminance.
    * 
    * @return long value of the largest value within the intensityArray
    */
   long getMaxIntensityValue();

   /**
    * Value of largest value within the redArray -- i.e., the highest number
    * of pixels for any red level.
    * 
    * @return long value of the largest value within the redArray
    */
   long getMaxRedValue();

   /**
    * Value of largest value within the greenArray -- i.e., the highest number
    * of pixels for any green level.
    * 
    * @return long value of the largest value within the greenArray
    */
   long getMaxGreenValue();

   /**
    * Value of largest value within the blueArray -- i.e., the highest number
    * of pixels for any blue level.
    * 
    * @return long value of the largest value within the blueArray
    */
   long getMaxBlueValue();

   
   /**
    * Every histogram represents a count of particular data for 
    * an image, whether that data be luminance, RGB, and so on.
    * The intensityArray holds the calculated values of the data.
    * There may or may not be a natural range of values of the items in the 
    * intensityArray -- e.g., a luminance histogram will usually be 
    * expected to range in value from 0 to 255.
    * 
    * @return array of long values that describes a histogram
    */
   long[] getIntensityArray();

   /**
    * Generally speaking, red histograms represent the range of possible red values,
    * from 0 to 255, and hold a calculated value (usually a pixel count) regarding
    * the image data at that value.
    * 
    * @return array of long values that describes a histogram
    */
   long[] getRedArray();

   /**
    * Generally speaking, green histograms represent the range of possible green values,
    * from 0 to 255, and hold a calculated value (usually a pixel count) regarding
    * the image data at that value.
    * 
    * @return array of long values that describes a histogram
    */
   long[] getGreenArray();

   /**
    * Generally speaking, blue histograms represent the range of possible blue values,
    * from 0 to 255, and hold a calculated value (usually a pixel count) regarding
    * the image data at that value.
    * 
    * @return array of long values that describes a histogram
    */
   long[] getBlueArray();


   /**
    * Total number of pixels described by the histogram.
    * 
    * @return long value equal to the total pixel count as described
    * in the histogram
    */
   long getTotalPixels();
}
