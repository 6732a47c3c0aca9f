package org.melleno.client.jobs.imports;

import org.melleno.client.model.IModel;
import org.melleno.client.model.ITransactionalWorkVoid;
import org.melleno.client.model.image.IImage;
import org.melleno.client.model.image.handle.DbImageHandle;

class ImportJobClosure3 implements ITransactionalWorkVoid {
  private final ImportJob job;

  ImportJobClosure3(ImportJob job) {
    this.job = job;
  }

  @Override
  public void doInTransaction(final IModel model) {
    final IImage image = job.perItemData.getImage();
    final DbImageHandle handle = new DbImageHandle(image);
    job.perItemData.setImageHandle(handle);
  }
}
