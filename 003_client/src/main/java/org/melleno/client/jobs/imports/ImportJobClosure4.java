package org.melleno.client.jobs.imports;

import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;

class ImportJobClosure4 implements ITransactionalWorkVoid {
  private final ImportJob job;

  ImportJobClosure4(ImportJob job) {
    this.job = job;
  }

  @Override
  public void doInTransaction(final IModel model) {
    ImportJob.access$400(job);
  }
}
