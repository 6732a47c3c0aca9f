/*
 * Formats a byte count as grouped bytes, prefixed by the largest 1024-based unit whose value is at
 * least 1.0, shown with at most one decimal.
 */
package org.melleno.client.model.image.property;

import java.text.DecimalFormat;

class ImageFileSizeFormatter {
    public static String format(long fileSize) {
        String size = new DecimalFormat("#,###").format(fileSize) + " bytes";
        double fileSizeKB = fileSize / 1024.0;
        double fileSizeMB = fileSize / (1024.0 * 1024.0);
        double fileSizeGB = fileSize / (1024.0 * 1024.0 * 1024.0);
        String displayableFileSize = size;
        // The checks run from the largest unit down, so 1536 gives "1.5KB (1,536 bytes)", while
        // counts below 1024, including negatives, stay as plain bytes such as "500 bytes".
        if (fileSizeGB >= 1.0) {
            displayableFileSize = new DecimalFormat("#,##0.#").format(fileSizeGB) + "GB (" + size + ")";
        } else if (fileSizeMB >= 1.0) {
            displayableFileSize = new DecimalFormat("#,##0.#").format(fileSizeMB) + "MB (" + size + ")";
        } else if (fileSizeKB >= 1.0) {
            displayableFileSize = new DecimalFormat("#,##0.#").format(fileSizeKB) + "KB (" + size + ")";
        }
        return displayableFileSize;
    }
}
