package org.melleno.client.jobs.imports;

import org.melleno.client.PGCore;
import org.melleno.client.model.imp0rt.IImport;
import org.melleno.client.model.imp0rt.IImportManager;
import org.melleno.client.model.shoot.IShoot;
import org.melleno.client.model.shoot.IShootManager;

/**
 * Holds data that we're interested in gathering for the current import.
 * 
 */
class ImportJob$PerImportJobData {
  /** The import that we created and saved to the DB. After we start saving images, this data will gradually become stale. */
  private IImport destImport;
  /** The destination shoot of the import. */
  private IShoot destShoot;

  /**
   * @return the destImport
   */
  public IImport getDestImportStale() {
    return destImport;
  }

  /**
   * @return Gets the LATEST version of the destination import.
   */
  public IImport getDestImport() {
    IImport actualImport = null;
    if (destImport != null) {
      IImportManager importManager = PGCore.getInstance().getModel().getImportManager();
      actualImport = importManager.findImport(destImport.getId());
    }
    return actualImport;
  }

  /**
   * @param destImport
   *          the destImport to set
   */
  public void setDestImport(IImport destImport) {
    this.destImport = destImport;
  }

  /**
   * @return the destShoot
   */
  public IShoot getDestShoot() {
    IShoot actualShoot = null;
    if (destShoot != null) {
      IShootManager shootManager = PGCore.getInstance().getModel().getShootManager();
      actualShoot = shootManager.findShoot(destShoot.getId());
    }
    return actualShoot;
  }

  /**
   * @param destShoot
   *          the destShoot to set
   */
  public void setDestShoot(IShoot destShoot) {
    this.destShoot = destShoot;
  }
}
