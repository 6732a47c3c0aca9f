/*
 * Keeps a list of image handles and updates it from model change notifications. onModelChanged
 * ignores deltas without image changes. Otherwise it queues imported images to add and deleted
 * images it holds to remove, then applies both sets. It fires one images-added delta and one
 * images-removed delta, each only when its set is non-empty. getList hands the backing list to the
 * base class, which performs the adding, lookup and removal.
 */
package org.melleno.client.model.content;

import java.util.ArrayList;
import java.util.List;

import org.melleno.client.model.ModelDeltaProcessor;
import org.melleno.client.model.content.delta.MultiImagesAddedContentDelta;
import org.melleno.client.model.content.delta.MultiImagesRemovedContentDelta;
import org.melleno.client.model.delta.IImageModelDelta;
import org.melleno.client.model.delta.IModelDelta;
import org.melleno.client.model.delta.ImageDeletedModelDelta;
import org.melleno.client.model.delta.ImageImportedModelDelta;
import org.melleno.client.model.image.handle.DbImageHandle;
import org.melleno.client.model.image.handle.DbImageHandleDecorator;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.image.handle.IImageHandle;

/**
 * Concrete gallery content provider that provides all images in the database.
 * Maintains up to date.
 */
public class AllImagesContentProvider extends AbstractListBasedContentProvider {
    
    /**
     * Backing list returned by getList, so the base-class add, index and remove operations all act
     * on this instance.
     */
    private List<IImageHandle> handles = new ArrayList<IImageHandle>();
    
    public AllImagesContentProvider() {
        
    }
    
    @Override
    protected List<IImageHandle> getList() {
        return handles;
    }
    
    @Override
    public void onModelChanged(IModelDelta delta) {
        ModelDeltaProcessor deltaProc = new ModelDeltaProcessor();
        if (!deltaProc.isImageModelDelta(delta)) {
            return;
        }
        List<IDecoratedImageHandle> toAdd = new ArrayList<IDecoratedImageHandle>();
        List<IImageHandle> toRemove = new ArrayList<IImageHandle>();
        List<IImageModelDelta> imageChanges = deltaProc.getImageModelDeltas(delta);
        for (IImageModelDelta imageChange : imageChanges) {
            IImageHandle handle = imageChange.getImageHandle();
            if (imageChange instanceof ImageImportedModelDelta) {
                // The cast requires imported handles to be DbImageHandle instances, otherwise a
                // ClassCastException is thrown; an import whose decorated handle comes back null
                // is skipped.
                IDecoratedImageHandle decHandle = DbImageHandleDecorator.getDecoratedImageHandle((DbImageHandle) handle);
                if (decHandle != null) {
                    toAdd.add(decHandle);
                }
            }
            else if (imageChange instanceof ImageDeletedModelDelta) {
                // Only handles already present are queued, so the removed delta names only images
                // this provider held.
                if (getImageIndex(handle) != -1) {
                    toRemove.add(handle);
                }
            }
        }
        // The added delta is built from the returned list rather than from toAdd, so it carries
        // only what the add call reports.
        List<IImageHandle> addedHandles = addImageHandlesWithoutDuplication(toAdd);
        if (!addedHandles.isEmpty()) {
            IImageHandle[] list = (IImageHandle[]) addedHandles.toArray(new IImageHandle[addedHandles.size()]);
            MultiImagesAddedContentDelta contentDelta = new MultiImagesAddedContentDelta(list, this);
            fireContentDelta(contentDelta);
        }
        if (!toRemove.isEmpty()) {
            removeAllImageHandles(toRemove);
            IImageHandle[] list = (IImageHandle[]) toRemove.toArray(new IImageHandle[toRemove.size()]);
            MultiImagesRemovedContentDelta contentDelta = new MultiImagesRemovedContentDelta(list, this);
            fireContentDelta(contentDelta);
        }
    }
    
    
}
