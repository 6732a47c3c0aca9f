package org.melleno.client.ui.widgets.editorslider.formatter;

import java.text.DecimalFormat;

import org.melleno.client.common.PGAssert;

/**
 * Formats values with at most a fixed number of fraction digits.<br>
 * Displays decimal values like 0.10 as 0.1<br>
 * Displays integer values like 26.0000 as 26<br>
 * Optionally displays positive values with a leading + sign
 */
public class FixedPrecisionDisplayableValueFormatter implements
        IDisplayableValueFormatter
{

    private DecimalFormat signedFormat;
    private DecimalFormat plainFormat;

    public FixedPrecisionDisplayableValueFormatter(int numDigits,
            boolean signed) {
        PGAssert.assertTrue("numDigits must be non-negative", numDigits >= 0);
        signedFormat = (DecimalFormat) DecimalFormat
            .getNumberInstance();
        signedFormat.setMaximumFractionDigits(numDigits);
        if (signed) {
            signedFormat.setPositivePrefix("+");
        }
        plainFormat = (DecimalFormat) DecimalFormat
            .getNumberInstance();
        plainFormat.setMaximumFractionDigits(numDigits);
    }

    @Override
    public String format(double value) {
        final String formatted;
        if (value != 0) {
            formatted = signedFormat.format(value);
        }
        else {
            // always display 0 as 0, without a leading + sign
            formatted = plainFormat.format(value);
        }
        return formatted;
    }

}
