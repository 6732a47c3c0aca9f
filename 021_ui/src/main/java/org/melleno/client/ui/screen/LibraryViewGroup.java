/*
 * Groups the library navigation view, the metadata view and an adjustments view, which ViewGroup
 * hides and shows together. Typed getters look up the first two views on the active page.
 */
package org.melleno.client.ui.screen;

import org.melleno.client.ui.library.filter.LibraryNavView;
import org.melleno.client.ui.library.info.MetadataView;

public final class LibraryViewGroup extends ViewGroup {

    /**
     * The third id has no getter here, but it is still folded and restored along with the others.
     */
    private static final String[] viewIds = { "org.melleno.client.ui.library.filter.LibraryNavView",
            "org.melleno.client.ui.library.info.MetadataView",
            "org.melleno.client.ui.views.adjustments.EditAdjustmentsView" };

    LibraryViewGroup() {
    }

    @Override
    protected final String[] getViewIds() {
        return viewIds;
    }

    public final MetadataView getMetadataView() {
        return (MetadataView) ViewGroup.findViewPart("org.melleno.client.ui.library.info.MetadataView");
    }

    public final LibraryNavView getLibraryNavView() {
        return (LibraryNavView) ViewGroup.findViewPart("org.melleno.client.ui.library.filter.LibraryNavView");
    }
}
