package org.melleno.client.model.persistence;

import org.melleno.client.common.PGException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates database version behavior, e.g. provides info to the
 * upgrade service to do the update work (if needed).
 * <p>
 * The constructor takes a DbDirectHelper, which does the actual
 * SQL work needed to read the version table of PG's database.
 */
public class DbVersion
  {
  private Logger logger = LoggerFactory.getLogger(getClass());

  private DbDirectHelper dbDirectHelper;

  /**
   * Version currently supported by this version of the code.
   */
  private double dbVersionForCodebase = 1.1;

  /**
   * Provide with the helper that does the direct sql work.
   * <p>
   * {@link DbVersion#getCurrentDbSchemaVersion()} gets the current version
   * the database is at, and throws an unchecked {@link PGException} if it
   * cannot be read.
   * 
   * @param helper
   */
  public DbVersion(DbDirectHelper helper)
    {
    this.dbDirectHelper = helper;
    }

  /**
   * @return The current version of the database schema this
   *         source code works against.
   */
  public double getDbVersionForCodebase()
    {
    return dbVersionForCodebase;
    }

  /**
   * Return the raw database version
   *
   * @return The current version number associated with the
   *         schema of the current physical database, as reflected
   *         by the PG_DBVERSION table contents. Any
   *         errors will be thrown.
   */
  public double getCurrentDbSchemaVersion()
    {
    DbVersionQuery op = new DbVersionQuery(this);
    Double dVersion = (Double) dbDirectHelper.doSqlWork(op, "Failed to check database schema version.");

    if (dVersion == null)
      {
      throw new PGException("Failed to check database schema version.");
      }

    logger.debug("Existing database schema version is " + dVersion);
    double rval = dVersion.doubleValue();
    return rval;
    }

  }
