package org.melleno.client.ui.views.adjustments;

import org.melleno.client.ui.widgets.editorslider.range.ValueScale;

/**
 * {@link ValueScale} implementation with a 0-200 slider range which maps to a
 * "piecewise" linear value scale through three points (2500, 5000, 10000).
 * 
 */
final class PiecewiseSliderScale implements ValueScale {
    
    // parameters for simple piece-wise scale
    private static final int belowMidScale = 2500;
    private static final int midValue = 5000;
    private static final int maxValue = 10000;
    
    /* (non-Javadoc)
     * @see org.melleno.client.ui.widgets.editorslider.range.ValueScale#valueToIndex(double)
     */
    @Override
    public final int valueToIndex(double value) {
        return PiecewiseSliderScale.valueToPosition(value) + 100;
    }
    
    /* (non-Javadoc)
     * @see org.melleno.client.ui.widgets.editorslider.range.ValueScale#indexToValue(int)
     */
    @Override
    public final double indexToValue(int index) {
        return PiecewiseSliderScale.positionToValue(index - 100);
    }
    
    /**
     * 
     * @param position a position relative to the middle, in the -100 to 100 range
     * @return a value in the 2500-10000 range
     */
    private static double positionToValue(int position) {
        if (position >= 0) {
            return (double)position*(double)(PiecewiseSliderScale.maxValue-PiecewiseSliderScale.midValue)/100 + PiecewiseSliderScale.midValue;
        } else {
            return (double)position*(double)(PiecewiseSliderScale.midValue-PiecewiseSliderScale.belowMidScale)/100 + PiecewiseSliderScale.midValue; 
        }
    }
    
    /**
     * 
     * @param value a value in the 2500-10000 range
     * @return a position relative to the middle, in the -100 to 100 range
     */
    private static int valueToPosition(double value) {
        if (value >= midValue) {
            return (int)Math.round(100*((double)value-midValue)/(double)(maxValue-midValue));
        } else {
            return (int)Math.round(100*((double)value-midValue)/(double)(midValue-belowMidScale));
        }
    }

}
