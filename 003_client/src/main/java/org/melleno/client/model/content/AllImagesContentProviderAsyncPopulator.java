/*
 * Supplies the batch populator with every decorated image handle that the image manager lists,
 * read in one model transaction. The base class then adds these handles to the all-images provider
 * in chunks.
 */
package org.melleno.client.model.content;

import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;

public class AllImagesContentProviderAsyncPopulator extends AbstractContentProviderAsyncBatchPopulator {
    
    public AllImagesContentProviderAsyncPopulator(AllImagesContentProvider contentProvider) {
        super(contentProvider);
    }

    @Override
    protected List<IDecoratedImageHandle> listDecoratedImageHandles() {
        ITransactionalWorkTyped<List<IDecoratedImageHandle>> workUnit = new ITransactionalWorkTyped<List<IDecoratedImageHandle>>() {
            @Override
            public List<IDecoratedImageHandle> doInTransaction(IModel model) {
                List<IDecoratedImageHandle> handles = model.getImageManager().listAllDecoratedImageHandles();
                return handles;
            }
        };
        // The whole list is loaded in this single transaction before any chunk is added.
        List<IDecoratedImageHandle> handles = PGCore.getInstance().getModel().doInTransaction(workUnit);
        return handles;
    }

}
