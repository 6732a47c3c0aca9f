package org.melleno.client.model.content;

import org.melleno.client.model.content.delta.IGalleryContentDelta;

/**
 * Listener for changes to an {@link IGalleryContentProvider}.
 */
public interface IGalleryContentChangeListener {

    void onContentChanged(IGalleryContentDelta delta);
    
}
