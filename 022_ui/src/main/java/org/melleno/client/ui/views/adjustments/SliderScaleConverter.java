package org.melleno.client.ui.views.adjustments;

import org.melleno.client.ui.widgets.editorslider.range.ValueScale;

/**
 * Converts between adjustment values and slider indices, using two slider steps per value unit.
 */
final class SliderScaleConverter implements ValueScale {
    
    SliderScaleConverter() {
        //nop
    }
    
    /** @inheritDoc */
    @Override
    public final int valueToIndex(final double value) {
        // The cast truncates toward zero, so 1.3 gives index 2 and -1.3 gives -2.
        return (int) (value * 2);
    }


    /** @inheritDoc */
    @Override
    public final double indexToValue(final int index) {
        // The double divisor avoids integer division, so index 3 maps to 1.5.
        return index / 2.;
    }
}
