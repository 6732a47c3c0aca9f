/*
 * Populates an imports content provider with the decorated image handles of one import. The
 * handles are loaded in a single model transaction, and the base class adds them in chunks.
 */
package org.melleno.client.model.content;

import java.util.ArrayList;
import java.util.List;

import org.melleno.client.PGCore;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkTyped;
import org.melleno.client.model.image.handle.IDecoratedImageHandle;
import org.melleno.client.model.imp0rt.IImport;

public class ImportsContentProviderAsyncPopulator extends AbstractContentProviderAsyncBatchPopulator {

    List<Long> importIds;
    
    public ImportsContentProviderAsyncPopulator(ImportsContentProvider contentProvider) {
        super(contentProvider);
        // The ID list is taken from the provider at construction and read later on the populator's
        // thread.
        importIds = contentProvider.getImportIds();
    }

    @Override
    protected List<IDecoratedImageHandle> listDecoratedImageHandles() {
        ITransactionalWorkTyped<List<IDecoratedImageHandle>> workUnit = new ITransactionalWorkTyped<List<IDecoratedImageHandle>>() {
            @Override
            public List<IDecoratedImageHandle> doInTransaction(IModel model) {
                // Only the first ID in the list is read, so the list needs at least one entry.
                Long importId = importIds.get(0);
                IImport imp = model.getImportManager().findImport(importId);
                // When findImport returns null, the populator gets an empty list, and the chunk
                // loop ends at once without adding anything.
                if (imp == null) {
                    return new ArrayList<IDecoratedImageHandle>();
                }
                List<IDecoratedImageHandle> handles = imp.listDecoratedImageHandles();
                return handles;
            }
        };
        List<IDecoratedImageHandle> handles = PGCore.getInstance().getModel().doInTransaction(workUnit);
        return handles;
    }

}
