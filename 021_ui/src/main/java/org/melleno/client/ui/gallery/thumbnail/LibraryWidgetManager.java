/*
 * Manages thumbnail widgets for the library gallery under the LibraryGallery load scenario, using
 * the library widget factory and assigner. setThumbnailSize reaches the virtual composite through
 * the toolkit's composite manager. It changes the composite's size tick, then runs the inherited
 * onContentChanged.
 */
package org.melleno.client.ui.gallery.thumbnail;

import org.melleno.client.model.thumbnail.ThumbnailLoadScenarioType;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetAssigner;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetFactory;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetManager;
import org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite.AbstractVirtualThumbnailComposite;
import org.melleno.client.ui.infrastructure.thumbnailpart.virtualcomposite.VirtualCompositeVertical;

/**
 * Responsible for creating, assigning content-specific controls to widgets
 */
public final class LibraryWidgetManager extends ThumbnailWidgetManager
{

    public LibraryWidgetManager(ThumbnailPartToolkit toolkit)
    {
        // The LibraryGallery scenario type is fixed here for every widget manager of this class.
        super(toolkit, ThumbnailLoadScenarioType.LibraryGallery);
    }

    @Override
    protected ThumbnailWidgetFactory createThumbnailWidgetFactory()
    {
        return new LibraryWidgetFactory(toolkit);
    }

    @Override
    protected ThumbnailWidgetAssigner createThumbnailWidgetAssigner()
    {
        return new LibraryWidgetAssigner(toolkit);
    }
    
    public void setThumbnailSize(double newSizeTick)
    {
        AbstractVirtualThumbnailComposite profile = toolkit.getCompositeManager().getVirtualComposite();
        // Only a VirtualCompositeVertical has a size tick. For any other composite, or for null,
        // the call does nothing and no refresh happens.
        if(profile instanceof VirtualCompositeVertical)
        {
            VirtualCompositeVertical virtualComposite = (VirtualCompositeVertical) profile;
            virtualComposite.setThumbnailSizeTick(newSizeTick);
            // The refresh runs after the new tick is set, so the content is handled at the new
            // size.
            refreshContent();
        }
    }
    
    private void refreshContent()
    {
        // null is passed rather than a description of a particular change.
        onContentChanged(null);
    }    
}
