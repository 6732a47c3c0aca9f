/*
 * Widget assigner for the library gallery; it only passes the toolkit to ThumbnailWidgetAssigner
 * and adds no behaviour of its own.
 */
package org.melleno.client.ui.gallery.thumbnail;

import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailPartToolkit;
import org.melleno.client.ui.infrastructure.thumbnailpart.ThumbnailWidgetAssigner;

/**
 * Responsible for creating, assigning content-specific controls to widgets
 */
public final class LibraryWidgetAssigner extends ThumbnailWidgetAssigner
{

    public LibraryWidgetAssigner(ThumbnailPartToolkit toolkit)
    {
        super(toolkit);
    }
    
}
