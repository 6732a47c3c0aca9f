package org.melleno.client.ui.widgets.editorslider.formatter;

/**
 * A formatter for converting numeric values to text for display in the UI.
 */
public interface IDisplayableValueFormatter {

    public abstract String format(double value);

}
