package org.melleno.client.jobs.imports;

public class ImportStorageLocation implements IImportStorageLocation {

  /** The option for storing the photos when the import completes. */
  private ImportStorageLocation$DestLocationOption destLocationOption = ImportStorageLocation$DestLocationOption.ExistingLocation;
  /** The destination folder path. */
  private String destFolderPath;
  /** Optional subdirectory to copy the photos into, relative to the destFolderPath. */
  private String subdirPath;

  /**
   * Creates a new {@link ImportStorageLocation}.
   */
  public ImportStorageLocation(ImportStorageLocation$DestLocationOption destLocationOption) {
    this.destLocationOption = destLocationOption;
  }

  /** {@inheritDoc} */
  @Override
  public ImportStorageLocation$DestLocationOption getDestLocationOption() {
    return destLocationOption;
  }

  /**
   * @param destLocationOption
   *          the destLocationOption to set
   */
  public void setDestLocationOption(ImportStorageLocation$DestLocationOption destLocationOption) {
    this.destLocationOption = destLocationOption;
  }

  /**
   * @return the destFolderPath
   */
  @Override
  public String getDestFolderPath() {
    return destFolderPath;
  }

  /**
   * @param destFolderPath
   *          the destFolderPath to set
   */
  public void setDestFolderPath(String destFolderPath) {
    this.destFolderPath = destFolderPath;
  }

  /**
   * @return the subdirPath
   */
  @Override
  public String getSubdirPath() {
    return subdirPath;
  }

  /**
   * @param subdirPath
   *          the subdirPath to set
   */
  public void setSubdirPath(String subdirPath) {
    this.subdirPath = subdirPath;
  }
}
