/*
 * Builds on the same fixed-precision formatter with zero precision and its boolean argument set to
 * false.
 */
package org.melleno.client.ui.widgets.editorslider.formatter;

public class NonNegativeIntegerDisplayableValueFormatter extends
        FixedPrecisionDisplayableValueFormatter
{

    public NonNegativeIntegerDisplayableValueFormatter() {
        super(0, false);
    }

}
