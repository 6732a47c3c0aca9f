package org.melleno.client.ui.strip;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailCompositeManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite.VirtualCompositeHorizontal;

/**
 * Creates the horizontal, single-row composite of the film strip.
 */
final class StripCompositeManager extends ThumbnailCompositeManager
{
    StripCompositeManager(ThumbnailPartToolkit toolkit, Composite parentComposite)
    {
        super(toolkit, parentComposite);
    }

    @Override
    protected void createComposites(Composite thumbnailPartParent)
    {
        virtualComposite = new VirtualCompositeHorizontal(toolkit, thumbnailPartParent, getContentCompositeLayout());
        contentComposite = virtualComposite.getContentComposite();
    }

    @Override
    protected RowLayout getContentCompositeLayout()
    {
        RowLayout layout = new RowLayout();
        layout.wrap = false;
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
