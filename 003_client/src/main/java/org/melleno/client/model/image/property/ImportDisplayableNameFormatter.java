package org.melleno.client.model.image.property;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Provides string formatting for an image's import name, to be used on the UI.
 */
public class ImportDisplayableNameFormatter {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d yyyy");
    
    private ImportDisplayableNameFormatter() {
    }

    /**
     * Returns a date formatted for display as an image's Import, such as: "January 1 2001"
     * 
     * @param date The import date
     * @return A formatted string for display
     */
    public static String format(Date date) {
        String dateTxt = dateFormat.format(date);
        return dateTxt;
    }
    
}
