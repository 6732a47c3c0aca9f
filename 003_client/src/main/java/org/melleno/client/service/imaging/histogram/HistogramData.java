/*
 * Holds one precomputed histogram: a count per bin for intensity and for the red, green and blue
 * channels, the largest count in each, and the pixel total. The constructor takes every value at
 * once and stores it as given. Nothing checks that a maximum matches its array or that the arrays
 * share a length. Each getter returns the stored value, so after construction the object only
 * hands back what it was given.
 */
package org.melleno.client.service.imaging.histogram;

public class HistogramData
implements IHistogramData {
   
   /**
    * Bin counts are kept by reference: the constructor stores the caller's array and the getter
    * returns that same array, so a change made through either side shows in this object.
    */
   private long[] intensityArray = null;
   private long[] redArray = null;
   private long[] greenArray = null;
   private long[] blueArray = null;
   /**
    * The maxima and the total start at zero here, but the only constructor overwrites them; they
    * are never derived from the arrays inside this class.
    */
   private long maxIntensityValue = 0L;
   private long maxRedValue = 0L;
   private long maxGreenValue = 0L;
   private long maxBlueValue = 0L;
   private long totalPixels = 0L;


   public HistogramData(
         long[] intensityArray, 
         long[] redArray, 
         long[] greenArray, 
         long[] blueArray, 
         long maxIntensityValue, 
         long maxRedValue, 
         long maxGreenValue, 
         long maxBlueValue, 
         long totalPixels) {
      
      this.intensityArray = intensityArray;
      this.redArray = redArray;
      this.greenArray = greenArray;
      this.blueArray = blueArray;
      this.maxIntensityValue = maxIntensityValue;
      this.maxRedValue = maxRedValue;
      this.maxGreenValue = maxGreenValue;
      this.maxBlueValue = maxBlueValue;
      this.totalPixels = totalPixels;
   }

   /**
    * @see org.melleno.client.service.imaging.histogram.IHistogramData#getIntensityArray()
    */
   @Override
   public long[] getIntensityArray() {
      return this.intensityArray;
   }

   /**
    * @see org.melleno.client.service.imaging.histogram.IHistogramData#getRedArray()
    */
   @Override
   public long[] getRedArray() {
      return this.redArray;
   }


   /**
    * @see org.melleno.client.service.imaging.histogram.IHistogramData#getGreenArray()
    */
   @Override
   public long[] getGreenArray() {
      return this.greenArray;
   }


   /**
    * @see org.melleno.client.service.imaging.histogram.IHistogramData#getBlueArray()
    */
   @Override
   public long[] getBlueArray() {
      return this.blueArray;
   }


   /**
    * @see org.melleno.client.service.imaging.histogram.IHistogramData#getMaxIntensityValue()
    */
   @Override
   public long getMaxIntensityValue() {
      return this.maxIntensityValue;
   }


   /**
    * @see org.melleno.client.service.imaging.histogram.IHistogramData#getMaxRedValue()
    */
   @Override
   public long getMaxRedValue() {
      return this.maxRedValue;
   }


   /**
    * @see org.melleno.client.service.imaging.histogram.IHistogramData#getMaxGreenValue()
    */
   @Override
   public long getMaxGreenValue() {
      return this.maxGreenValue;
   }


   /**
    * @see org.melleno.client.service.imaging.histogram.IHistogramData#getMaxBlueValue()
    */
   @Override
   public long getMaxBlueValue() {
      return this.maxBlueValue;
   }


   /**
    * @see org.melleno.client.service.imaging.histogram.IHistogramData#getTotalPixels()
    */
   @Override
   public long getTotalPixels() {
      return this.totalPixels;
   }
}
