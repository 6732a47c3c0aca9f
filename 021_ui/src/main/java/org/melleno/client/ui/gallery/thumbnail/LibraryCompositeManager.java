/*
 * Builds the scrolling thumbnail area for the library gallery. createComposites makes a
 * VirtualCompositeVertical under the given parent, seeds its thumbnail size tick from the library
 * controller, and stores it and its content composite in the inherited virtualComposite and
 * contentComposite fields. Thumbnails in that area flow in wrapping rows with 5-pixel margins and
 * 4-pixel spacing.
 */
package org.melleno.client.ui.gallery.thumbnail;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.common.PGAssert;
import org.melleno.client.ui.PGUI;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailCompositeManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite.VirtualCompositeVertical;

/**
 * Responsible for creating and assigning the internal composites which contain the thumbnail widgets
 */
public class LibraryCompositeManager extends ThumbnailCompositeManager
{
    public LibraryCompositeManager(ThumbnailPartToolkit toolkit, Composite parentComposite)
    {
        super(toolkit, parentComposite);
    }

    @Override
    protected void createComposites(Composite thumbnailPartParent)
    {
        // The parent is checked for null before any widget is built.
        PGAssert.assertNotNullParameter("thumbnailPartParent", thumbnailPartParent);

        RowLayout contentCompositeLayout = getContentCompositeLayout();
        VirtualCompositeVertical virtualCompostie = new VirtualCompositeVertical(toolkit, thumbnailPartParent, contentCompositeLayout);
        // The gallery starts at the size tick the library controller currently holds; later
        // changes arrive through LibraryWidgetManager.setThumbnailSize.
        virtualCompostie.setThumbnailSizeTick(PGUI.getInstance().getLibraryController().getGalleryThumbnailSizeTick());
        virtualComposite = virtualCompostie;
        // contentComposite is the composite exposed by the virtual composite, not
        // thumbnailPartParent itself.
        contentComposite = virtualComposite.getContentComposite();
    }

    @Override
    protected RowLayout getContentCompositeLayout()
    {
        RowLayout layout = new RowLayout();
        // With wrap on and HORIZONTAL type, thumbnails run left to right and start a new row when
        // the width runs out. pack keeps each one at its preferred size, and justify off leaves
        // spare width at the row end.
        layout.wrap = true;
        layout.pack = true;
        layout.justify = false;
        layout.type = SWT.HORIZONTAL;
        layout.marginLeft = 5;
        layout.marginTop = 5;
        layout.marginRight = 5;
        layout.marginBottom = 5;
        layout.spacing = 4;        
        return layout;        
    }
}
