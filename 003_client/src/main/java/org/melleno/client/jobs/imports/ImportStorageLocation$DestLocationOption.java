package org.melleno.client.jobs.imports;

/**
 * The strategy to use when processing an import & storing the photos in a storage location.
 * 
 */
public enum ImportStorageLocation$DestLocationOption {
  /** Keep the photos in the same storage location where they're currently located. No copying required. */
  ExistingLocation,
  /** Copy the photos to a separate directory before saving into storage locations. */
  CopyToFolder
}
