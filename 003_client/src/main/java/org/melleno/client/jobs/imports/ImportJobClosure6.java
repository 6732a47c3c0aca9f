package org.melleno.client.jobs.imports;

import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;

class ImportJobClosure6 implements ITransactionalWorkVoid {
  private final ImportJob job;

  ImportJobClosure6(ImportJob job) {
    this.job = job;
  }

  @Override
  public void doInTransaction(final IModel model) {
    ImportJob.access$600(job, job.perItemData.getImage());
  }
}
