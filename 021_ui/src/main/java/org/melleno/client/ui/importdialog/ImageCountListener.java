/*
 * Reacts to gallery content changes by reading the image count from the delta's content provider
 * and passing it, with this listener, to a DeferredRefreshRunnable handed to
 * DisplayRunner.asyncExec.
 */
package org.melleno.client.ui.importdialog;

import org.melleno.client.model.content.IGalleryContentChangeListener;
import org.melleno.client.model.content.delta.IGalleryContentDelta;
import org.melleno.client.ui.runtime.DisplayRunner;

final class ImageCountListener implements IGalleryContentChangeListener {
    
    final ImportFromDiskDialog panel;

    ImageCountListener(ImportFromDiskDialog panel) {
        this.panel = panel;
    }
    
    @Override
    public final void onContentChanged(IGalleryContentDelta modelDelta) {
        int numImages = modelDelta.getContentProvider().getNumImages();
        // The count is read here, at notification time, so the deferred runnable carries the value
        // as of this change.
        DisplayRunner.asyncExec(new DeferredRefreshRunnable(this, numImages));
    }
    
}
