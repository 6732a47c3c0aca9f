package org.melleno.client.model.persistence;

/**
 * I allow direct database support handlers to be included
 * as transitions between versions... apply data changes appropriate
 * for the type of database used through this interface.
 */
public interface IDbDataMasseuse
  {
  /**
   * Adjusts the database data for the transition between the given versions.
   *
   * @param dbDirectHelper helper supplied by the dbImplementation.
   * @param fromVersion    Your table's previous version (for your bookkeeping)
   * @param toVersion      Your table's new version (for your bookkeeping also)
   */
  void massageDatabaseData(DbDirectHelper dbDirectHelper, double fromVersion, double toVersion);
  }
