/*
 * Compares the schema version stored in the database with the version the code base expects. When
 * the stored version is lower, it applies the update-map steps in between one at a time. Each step
 * runs its SQL scripts, then re-reads the version from the database and requires it to equal that
 * step's target before a data-massaging hook runs. Any failed check throws PGException. Steps that
 * already ran are not undone by this class, so the database is left at the last successful step.
 */
package org.melleno.client.model.persistence;

import org.melleno.client.common.PGException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Brings the database schema up to the version expected by the code base by
 * running the update scripts listed in the update map.
 */
public class DbUpdate {

  private Logger logger = LoggerFactory.getLogger(this.getClass());

  private DbDirectHelper dbDirectHelper;
  private DbVersion dbVersion;

  public DbUpdate(DbDirectHelper dbDirectHelper, DbVersion dbVersion) {
    this.dbDirectHelper = dbDirectHelper;
    this.dbVersion = dbVersion;
  }

  /**
   * Uses a strict comparison: stored 1.2 against code base 1.3 gives true, while equal or higher
   * stored versions give false.
   */
  public boolean isSchemaUpdateRequired() {
    double currentVersion = dbVersion.getCurrentDbSchemaVersion();
    logger.debug("Is current database schema version < code base database schema version? "
                 + currentVersion + " < " + dbVersion.getDbVersionForCodebase() + " ?");
    if (currentVersion < dbVersion.getDbVersionForCodebase()) {
      return true;
    }
    return false;
  }

  /**
   * Precondition: call only when isSchemaUpdateRequired is true; an up-to-date or newer database
   * throws rather than doing nothing.
   */
  public void updateDb() {
    double currentVersion = dbVersion.getCurrentDbSchemaVersion();
    if (currentVersion >= dbVersion.getDbVersionForCodebase()) {
      throw new PGException("Attempt to update the database schema version but the existing " +
                            "database version is already up to date. Version was: " + currentVersion);
    }
    logger.debug("Updating database schema to version " + dbVersion.getDbVersionForCodebase() + "...");

    DbUpdateMapReader mapReader = new DbUpdateMapReader();
    // Both endpoints must appear in the update map before any script runs, so a gap in the map
    // fails without touching the database.
    if (!mapReader.isKnownSchemaVersion(currentVersion)) {
        throw new PGException("Failed to find update map entry for current database schema version: "
                              + currentVersion + "    In map resource: " + mapReader.getUpdateMapResourcePath());
    }
    if (!mapReader.isKnownSchemaVersion(dbVersion.getDbVersionForCodebase())) {
        throw new PGException("Failed to find update map entry for target database schema version: "
                              + dbVersion.getDbVersionForCodebase() + "    In map resource: "
                              + mapReader.getUpdateMapResourcePath());
    }
    DbUpdateMapReader.DbUpdateResource[] resources =
      mapReader.getUpdateResources(currentVersion, dbVersion.getDbVersionForCodebase());
    // Missing steps between known versions are an error, not a no-op.
    if (resources == null || resources.length <= 0) {
      throw new PGException("Failed to find update scripts for current database schema version: "
                            + currentVersion + " when attempting to upgrade to "
                            + dbVersion.getDbVersionForCodebase());
    }
    for (DbUpdateMapReader.DbUpdateResource resource : resources) {
      logger.debug("Updating from version: " + currentVersion + " to " + resource.getToVersion());
      // Steps must strictly ascend: with the current version at 1.3, a step targeting 1.2 or 1.3
      // throws before its scripts run.
      if (currentVersion >= resource.getToVersion()) {
        throw new PGException("Attempt to update the database schema version but the existing " +
                              "database version is higher than the update version. " +
                              "(Is the update version order correct?) Current version is: "
                              + currentVersion + "   Update version is: " + resource.getToVersion());
      }
      // Each step needs at least one script; an empty step would leave the version unchanged and
      // fail the check below anyway.
      String[] sqlScripts = resource.getSqlResourceNames();
      if (sqlScripts == null || sqlScripts.length <= 0) {
        throw new PGException("No sql resources found for database schema update version: "
                              + resource.getToVersion() + "   Current database schema version: "
                              + currentVersion);
      }
      dbDirectHelper.executeSqlResources(sqlScripts);
      double previousVersion = currentVersion;
      // The version is re-read from the database, so the step's scripts must write the new version
      // themselves. The doubles are compared exactly, so a stored 1.3 must equal the map's 1.3
      // with no rounding difference.
      currentVersion = dbVersion.getCurrentDbSchemaVersion();
      if (currentVersion != resource.getToVersion()) {
        throw new PGException("Version mismatch after schema update. " +
                              "(Was the database version information updated properly?) Expected version: "
                              + resource.getToVersion() + "  Actual database schema version: " + currentVersion);
      }
      try {
        // Runs only after the version check passes. Both versions of the step are passed in, and
        // any failure is rewrapped with both numbers in the message.
        massageData(currentVersion, previousVersion);
      } catch (Exception e) {
        throw new PGException("Failed to massage data after updating from database schema version: " +
                              previousVersion + " to " + currentVersion + "  Cause: " + e, e);
      }
    }
  }

  /**
   * Constructs a DbDataMasseuseManager and only logs that no massaging is needed; no data is
   * changed here.
   */
  private void massageData(double currentVersion, double previousVersion) {
    DbDataMasseuseManager masseuseManager = new DbDataMasseuseManager();
    logger.debug("No data massaging needed.");
  }

}
