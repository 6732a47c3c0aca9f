/*
 * Makes the film strip's thumbnails lie in one row: the gallery's composite setup is replaced with
 * a horizontal virtual composite, and the gallery's row layout is reused with wrapping switched
 * off. The toolkit, virtualComposite and contentComposite fields come from
 * LibraryCompositeManager.
 */
package org.melleno.client.ui.strip;

import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.gallery.thumbnail.LibraryCompositeManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite.VirtualCompositeHorizontal;

/**
 * Creates the horizontal, single-row composite of the film strip: the gallery's layout without wrapping.
 */
final class StripCompositeManager extends LibraryCompositeManager
{
    StripCompositeManager(ThumbnailPartToolkit toolkit, Composite parentComposite)
    {
        super(toolkit, parentComposite);
    }

    @Override
    protected void createComposites(Composite thumbnailPartParent)
    {
        // The layout passes through the override below, so wrap is already false here.
        virtualComposite = new VirtualCompositeHorizontal(toolkit, thumbnailPartParent, getContentCompositeLayout());
        // Thumbnails are added to the content composite owned by the virtual composite.
        contentComposite = virtualComposite.getContentComposite();
    }

    @Override
    protected RowLayout getContentCompositeLayout()
    {
        RowLayout layout = super.getContentCompositeLayout();
        // Without this the row layout would wrap thumbnails onto further rows.
        layout.wrap = false;
        return layout;
    }
}
