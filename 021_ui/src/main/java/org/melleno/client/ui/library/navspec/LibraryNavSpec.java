/*
 * Holds the filter and sort settings that library navigation specs share: a rating with a rating
 * filter type, and a sort type with a direction. The defaults are rating 0 with AND_HIGHER, while
 * sort type and direction stay null until set. Only setRatingType checks its argument, through
 * PGAssert; the other setters accept any value, null included.
 */
package org.melleno.client.ui.library.navspec;

import org.melleno.client.common.PGAssert;
import org.melleno.client.model.content.ImageRatingFilterType;

public abstract class LibraryNavSpec {
    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }

    public void setRatingType(ImageRatingFilterType ratingType) {
        // The assertion runs before assignment, so a rejected null leaves the previous filter type
        // in place.
        PGAssert.assertNotNullParameter("ratingType", ratingType);

        this.ratingType = ratingType;
    }

    public ImageRatingFilterType getRatingType() {
        return ratingType;
    }

    private int                   rating     = 0;
    private ImageRatingFilterType ratingType = ImageRatingFilterType.AND_HIGHER;

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }

    public SortType getSortType() {
        return sortType;
    }

    private SortType      sortType;

    public void setSortDirection(SortDirection sortDirection) {
        this.sortDirection = sortDirection;
    }

    public SortDirection getSortDirection() {
        return sortDirection;
    }

    private SortDirection sortDirection;

}
