package org.melleno.client.jobs.imports;

import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.handle.IImageHandle;

class ImportJobClosure2 implements ITransactionalWorkVoid {
  private final ImportJob job;
  private final IImageHandle handle;

  ImportJobClosure2(ImportJob job, IImageHandle handle) {
    this.job = job;
    this.handle = handle;
  }

  @Override
  public void doInTransaction(final IModel model) {
    ImportJob.access$200(job, handle);
  }
}
