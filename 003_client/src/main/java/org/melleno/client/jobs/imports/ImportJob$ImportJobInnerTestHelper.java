/*
 * Wraps an import job so callers can read its destination import through the job's per-import
 * data.
 */
package org.melleno.client.jobs.imports;

import org.melleno.client.model.imp0rt.IImport;

public class ImportJob$ImportJobInnerTestHelper {
  private ImportJob importJob;

  /**
   * @param importJob
   *          The import job.
   */
  public ImportJob$ImportJobInnerTestHelper(final ImportJob importJob) {
    this.importJob = importJob;
  }

  /**
   * Reads the job's perImportData on every call rather than caching it, so the result tracks the
   * job's current state.
   */
  public IImport getDestImport() {
    return importJob.perImportData.getDestImport();
  }
}
