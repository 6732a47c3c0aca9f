/*
 * Loads one list of decorated image handles and adds it to a list-based content provider in chunks
 * of 1000 while running in the background. After each chunk that adds anything, it fires an
 * images-added delta. runImpl wraps the work in started and completed notifications. populate
 * fetches the list once through the subclass hook. It stops when the list runs out, a stop is
 * requested or the provider is disposed.
 */
package org.melleno.client.model.content;

import java.util.ArrayList;
import java.util.List;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.model.content.delta.MultiImagesAddedContentDelta;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

public abstract class AbstractContentProviderAsyncBatchPopulator extends AbstractContentProviderAsyncPopulator {

    protected AbstractListBasedContentProvider contentProvider;

    private static final int BATCH_SIZE = 1000;

    public AbstractContentProviderAsyncBatchPopulator(AbstractListBasedContentProvider contentProvider) {
        PGAssert.assertNotNullParameter("contentProvider", contentProvider);
        this.contentProvider = contentProvider;
    }
    
    protected void runImpl() {
        fireOnStarted();
        populate();
        fireOnCompleted();
    }

    protected void populate() {
        PerformanceData perf = new PerformanceData();
        perf.begin("Async batch populating of content provider");
        
        List<IDecoratedImageHandle> handles = listDecoratedImageHandles();
        
        // Chunk i covers indexes i*1000 up to min(i*1000+1000, size); with 2500 handles the chunks
        // are 0-1000, 1000-2000 and 2000-2500, and i=3 gives start 3000, which ends the loop.
        int i = 0;
        while (!isStopRequested() && !contentProvider.isDisposed()) {
            int start = i * BATCH_SIZE;
            if (start >= handles.size()) {
                break;
            }
            int end = Math.min(start + BATCH_SIZE, handles.size());
            addBatch(handles.subList(start, end));
            ++i;
        }
        
        perf.end();
    }
    
    private void addBatch(List<IDecoratedImageHandle> batch) {
        List<IImageHandle> addedHandles = new ArrayList<IImageHandle>();
        synchronized (contentProvider.lock) {
            // The loop's disposal check runs outside the lock, so it is repeated here before
            // anything is added.
            if (contentProvider.isDisposed()) {
                return;
            }
            addedHandles = contentProvider.addImageHandlesWithoutDuplication(batch);
        }
        // The delta is built from the handles the provider reports as added and is fired after the
        // lock is released.
        if (!addedHandles.isEmpty()) {
            IImageHandle[] handleArray = (IImageHandle[]) addedHandles.toArray(new IImageHandle[addedHandles.size()]);
            MultiImagesAddedContentDelta delta = new MultiImagesAddedContentDelta(handleArray, contentProvider);
            contentProvider.fireContentDelta(delta);
        }
    }
    
    /**
     * Subclass must implement.
     * @return The List of DecoratedImageHandles to populate the content provider with.
     */
    protected abstract List<IDecoratedImageHandle> listDecoratedImageHandles();
    
}
