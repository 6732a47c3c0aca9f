/*
 * Rating filter modes, each shown as a label that toString returns and that getType maps back to
 * its constant.
 */
package org.melleno.client.model.content;

import org.melleno.client.common.PGException;

public enum ImageRatingFilterType {
    
    AND_HIGHER("and higher"),
    
    AND_LOWER("and lower"),
    
    ONLY("only");
    
    private String label;

    private ImageRatingFilterType(String label) {
        this.label = label;
    }
    
    @Override
    public final String toString() {
        return label;
    }
    
    /**
     * Matching goes through toString, so labels compare exactly and case-sensitively.
     */
    public static ImageRatingFilterType getType(String label) {
        if (AND_HIGHER.toString().equals(label)) {
            return ImageRatingFilterType.AND_HIGHER;
        }
        else if (AND_LOWER.toString().equals(label)) {
            return ImageRatingFilterType.AND_LOWER;
        }
        else if (ONLY.toString().equals(label)) {
            return ImageRatingFilterType.ONLY;
        }
        // A label that matches none of the three, including null, raises PGException instead of
        // returning null.
        throw new PGException("Invalid Rating Type: " + label);
    }
    
}
