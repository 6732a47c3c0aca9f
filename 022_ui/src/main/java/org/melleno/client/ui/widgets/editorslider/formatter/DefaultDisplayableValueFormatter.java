/*
 * Builds on the fixed-precision formatter with zero precision and its boolean argument set to
 * true.
 */
package org.melleno.client.ui.widgets.editorslider.formatter;

public class DefaultDisplayableValueFormatter extends
        FixedPrecisionDisplayableValueFormatter
{

    public DefaultDisplayableValueFormatter() {
        super(0, true);
    }

}
