/*
 * Groups the gallery view and the image browser view so that ViewGroup hides and shows them
 * together. Typed getters look each view up on the active page. isImageBrowserVisible asks the
 * workbench whether the image browser part is currently visible.
 */
package org.melleno.client.ui.screen;

import org.melleno.client.ui.gallery.GalleryView;
import org.melleno.client.ui.imagebrowser.ImageBrowserView;
import org.melleno.client.ui.infrastructure.util.WorkbenchUtil;

public final class GalleryViewGroup extends ViewGroup {

    private static final String[] viewIds = { "org.melleno.client.ui.gallery.GalleryView",
            "org.melleno.client.ui.imagebrowser.ImageBrowserView" };

    /**
     * Package-private, so only classes in this package, such as ViewGroupManager, create
     * instances.
     */
    GalleryViewGroup() {
    }

    @Override
    protected final String[] getViewIds() {
        return viewIds;
    }

    public final GalleryView getGalleryView() {
        return (GalleryView) findViewPart("org.melleno.client.ui.gallery.GalleryView");
    }

    public final ImageBrowserView getImageBrowserView() {
        return (ImageBrowserView) findViewPart("org.melleno.client.ui.imagebrowser.ImageBrowserView");
    }

    public final boolean isImageBrowserVisible() {
        return WorkbenchUtil.isPartVisible(getImageBrowserView());
    }
}
