/*
 * Lazily creates one instance of each view group and keeps it, so every caller shares that group's
 * shown flag and remembered view. toggleViews switches the library and strip groups as a pair and
 * leaves the gallery group alone.
 */
package org.melleno.client.ui.screen;

public final class ViewGroupManager {

    private GalleryViewGroup galleryGroup;

    private LibraryViewGroup libraryGroup;

    private StripViewGroup stripGroup;

    public final GalleryViewGroup getGalleryGroup() {
        if (galleryGroup == null) {
            galleryGroup = new GalleryViewGroup();
        }
        return galleryGroup;
    }

    public final LibraryViewGroup getLibraryGroup() {
        if (libraryGroup == null) {
            libraryGroup = new LibraryViewGroup();
        }
        return libraryGroup;
    }

    public final StripViewGroup getStripGroup() {
        if (stripGroup == null) {
            stripGroup = new StripViewGroup();
        }
        return stripGroup;
    }

    public final void toggleViews() {
        // If either group is shown, both are hidden; both are restored only when both are hidden.
        // For example, with library shown and strip hidden, library is hidden and the strip hide
        // does nothing.
        boolean shown = getLibraryGroup().isShown() || getStripGroup().isShown();
        if (shown) {
            getLibraryGroup().hide();
            getStripGroup().hide();
        } else {
            getLibraryGroup().restore();
            getStripGroup().restore();
        }

    }
}
