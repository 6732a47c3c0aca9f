package org.melleno.client.jobs.imports;

public class ImportStorageLocation implements IImportStorageLocation {

  /**
   * The strategy to use when processing an import & storing the photos in a storage location.
   * 
   */
  public enum DestLocationOption {
    /** Keep the photos in the same storage location where they're currently located. No copying required. */
    ExistingLocation,
    /** Copy the photos to a separate directory before saving into storage locations. */
    CopyToFolder
  }

  /** The option for storing the photos when the import completes. */
  private DestLocationOption destLocationOption = DestLocationOption.ExistingLocation;
  /** The destination folder path. */
  private String destFolderPath;
  /** Optional subdirectory to copy the photos into, relative to the destFolderPath. */
  private String subdirPath;

  /**
   * Creates a new {@link ImportStorageLocation}.
   */
  public ImportStorageLocation(DestLocationOption destLocationOption) {
    this.destLocationOption = destLocationOption;
  }

  /** {@inheritDoc} */
  @Override
  public DestLocationOption getDestLocationOption() {
    return destLocationOption;
  }

  /**
   * @param destLocationOption
   *          the destLocationOption to set
   */
  public void setDestLocationOption(DestLocationOption destLocationOption) {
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
