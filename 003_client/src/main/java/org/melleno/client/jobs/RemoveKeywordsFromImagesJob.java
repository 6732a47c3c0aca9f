/*
 * Removes a set of keywords from a set of images, splitting the images into fixed-size batches and
 * running each batch in its own model transaction. runImpl walks the batches and hands each index
 * range to removeKeywordsFromRange. That method resolves the keyword names to entities again
 * inside the current transaction through findKeywords, then removes every resolved keyword from
 * each image it finds. Keyword names and image handles with no match in the model are skipped
 * silently. Progress is reported as indeterminate, and the total time is recorded through
 * PerformanceData.
 */
package org.melleno.client.jobs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.keyword.IImageKeyword;
import org.melleno.client.model.image.keyword.IImageKeywordManager;

public class RemoveKeywordsFromImagesJob extends PGJob {

    /**
     * Number of image handles per transaction; for example, 100 handles give the ranges [0,47),
     * [47,94) and [94,100).
     */
    private static final int BATCH_SIZE = 47;

    IImageHandle[] imageHandles;
    String[] keywords;

    /**
     * Removes the specified keywords from the specified images
     * 
     * @param imageHandles The images to remove the keywords from
     * @param keywords The keywords to remove from the images
     */
    public RemoveKeywordsFromImagesJob(IImageHandle[] imageHandles, String[] keywords) {
        super("Removing tags...");
        this.imageHandles = imageHandles;
        this.keywords = keywords;
    }

    @Override
    protected IStatus runImpl(final IProgressMonitor monitor) {
        // Short-circuit if either array is null or empty.
        if (imageHandles == null || imageHandles.length == 0 || keywords == null || keywords.length == 0) {
            return Status.OK_STATUS;
        }

        if (monitor != null) {
            monitor.beginTask("Removing tags from photos...", IProgressMonitor.UNKNOWN);
        }

        final PerformanceData data = new PerformanceData(this);
        data.begin("Removing " + keywords.length + " keywords from " + imageHandles.length + " images: total");

        // Work in batches, one transaction per batch
        for (int i = 0; i * BATCH_SIZE < imageHandles.length; i++) {
            final int startIndex = i * BATCH_SIZE;
            // Clamps the last batch so endIndex never passes the array length.
            final int endIndex = Math.min(startIndex + BATCH_SIZE, imageHandles.length);

            // Each batch gets its own doInTransaction call, so no single transaction covers more
            // than BATCH_SIZE images.
            PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {

                @Override
                public void doInTransaction(IModel model) {
                    removeKeywordsFromRange(model, startIndex, endIndex);
                }

            });
        }

        data.end();

        if (monitor != null) {
            monitor.done();
        }

        return Status.OK_STATUS;
    }

    private void removeKeywordsFromRange(IModel model, int startIndex, int endIndex) {
        // Keywords are looked up once per batch through the model handed to this transaction, so
        // the entities come from the same model as the images; if none of the names exist, the
        // batch does nothing.
        List<IImageKeyword> keywordEntities = findKeywords(model);
        if (keywordEntities == null || keywordEntities.size() == 0) {
            return;
        }

        IImageKeywordManager imageKeywordManager = model.getImageKeywordManager();
        IImageManager imageManager = model.getImageManager();

        for (int i = startIndex; i < endIndex; i++) {
            IImage image = imageManager.findImage(imageHandles[i]);
            // Handles the model cannot resolve are skipped without error.
            if (image == null) {
                continue;
            }

            for (IImageKeyword keywordEntity : keywordEntities) {
                imageKeywordManager.removeKeyword(keywordEntity, image);
            }
        }
    }

    /**
     * Maps each keyword name to its entity and drops names that findKeyword cannot resolve, so the
     * result may be empty but is never null.
     */
    private List<IImageKeyword> findKeywords(IModel model) {
        List<IImageKeyword> keywordEntities = new ArrayList<IImageKeyword>();

        IImageKeywordManager imageKeywordManager = model.getImageKeywordManager();
        for (String keyword : keywords) {
            IImageKeyword keywordEntity = imageKeywordManager.findKeyword(keyword);
            if (keywordEntity != null) {
                keywordEntities.add(keywordEntity);
            }
        }

        return keywordEntities;
    }

}
