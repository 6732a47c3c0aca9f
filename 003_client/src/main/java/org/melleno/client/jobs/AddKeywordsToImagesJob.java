/*
 * Job that tags images with keywords in batches of BATCH_SIZE images, each batch in its own model
 * transaction. For every batch, addKeywordsToRange turns the keyword strings into IImageKeyword
 * objects, finding existing ones or creating new ones. It then adds each resolved keyword to each
 * image found in its slice of handles. A keyword that fails to resolve is logged and skipped, and
 * the other keywords still apply. Total time is recorded through PerformanceData.
 */
package org.melleno.client.jobs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.melleno.client.PGCore;
import org.melleno.client.common.PGAlreadyExistsException;
import org.melleno.client.common.PerformanceData;
import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.IImageManager;
import org.melleno.client.model.image.handle.IImageHandle;
import org.melleno.client.model.image.keyword.IImageKeyword;
import org.melleno.client.model.image.keyword.IImageKeywordManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddKeywordsToImagesJob
    extends PGJob {

  private Logger log = LoggerFactory.getLogger(getClass());

  /**
   * Neither array is checked for null. runImpl reads both lengths, so callers must pass non-null
   * arrays.
   */
  IImageHandle [] handles;
  private String[] keywords;

  // Number of images handled per transaction.
  private static final int BATCH_SIZE = 47;


  public AddKeywordsToImagesJob(IImageHandle[] handles, String[] keywords) {
    super("Adding tags...");
    this.handles = handles;
    this.keywords = keywords;
  }


  @Override
  protected IStatus runImpl(IProgressMonitor monitor) {
    if (monitor != null) {
      monitor.beginTask("Adding tags to photos...", IProgressMonitor.UNKNOWN);
    }

    final PerformanceData data = new PerformanceData(this);
    data.begin("Addding " + keywords.length + " keywords to " + handles.length +
        " images: total");
    // Each batch of images is handled in its own transaction.
    for(int ii = 0 ; ii * BATCH_SIZE < handles.length ; ii++ ) {
      final int start = ii * BATCH_SIZE;
      // Math.min clips the last batch so that it never reads past the end of handles.
      final int end = Math.min(start + BATCH_SIZE, handles.length);

      // Add the keywords to a range of the images
      PGCore.getInstance().getModel().doInTransaction(new ITransactionalWorkVoid() {
        @Override
        public void doInTransaction(IModel model) {
          addKeywordsToRange(model, start, end);
        }
      });
    }
    data.end();

    if (monitor != null) {
      monitor.done();
    }

    return Status.OK_STATUS;
  }

  private void addKeywordsToRange(IModel model, int start, int end) {
    // Keywords are resolved again in each batch, inside that batch's transaction, rather than once
    // for the whole job.
    List<IImageKeyword> imageKeywords = resolveKeywords(model);
    // If no keyword could be resolved, the batch leaves its images untouched.
    if (imageKeywords == null || imageKeywords.size() == 0) {
      return;
    }
    IImageKeywordManager imageKeywordManager = model.getImageKeywordManager();
    IImageManager imageManager = model.getImageManager();
    for (int jjj = start ; jjj < end ; jjj++) {
      // Handles whose image cannot be found are skipped without error.
      IImage image = imageManager.findImage(handles[jjj]);
      if (image != null) {
        for (IImageKeyword imageKeyword : imageKeywords) {
          imageKeywordManager.addKeyword(imageKeyword, image);
        }
      }
    }
  }


  /**
   * Each keyword is tried separately, so an exception for one keyword is logged without stopping
   * the rest. Null results are left out, and the returned list is never null but may be empty.
   */
  final List<IImageKeyword> resolveKeywords(IModel model) {
    String keyword = null;
    List<IImageKeyword> imageKeywords = new ArrayList<IImageKeyword>();
    for (String element : keywords) {
      keyword = element;
      try {
        IImageKeyword imageKeyword = resolveKeyword(model, keyword);
        if (imageKeyword != null) {
          imageKeywords.add(imageKeyword);
        }
      } catch (Exception e) {
        log.error("Unable to create keyword \"" + keyword + "\". The cause was: "
            + e.getMessage(), e);
      }
    }
    return imageKeywords;
  }

  /**
   * Looks up the keyword first and creates it only when it is absent.
   */
  private IImageKeyword resolveKeyword(IModel model, String keyword) {
    IImageKeywordManager imageKeywordManager = model.getImageKeywordManager();
    IImageKeyword imageKeyword = imageKeywordManager.findKeyword(keyword);
    if (imageKeyword == null) {
      // A keyword that already exists is only logged.
      try {
        imageKeyword = imageKeywordManager.createKeyword(keyword);
      } catch (PGAlreadyExistsException e) {
        // The keyword stays null here, so resolveKeywords drops it and this batch does not apply
        // it.
        log.debug("Keyword already exists: " + keyword);
      }
    }
    return imageKeyword;
  }
}
