/*
 * Decides whether the configured database exists, and builds or tears down its schema by running
 * SQL resource scripts through DbDirectHelper. DbSqlCreateMapReader supplies the script names for
 * each phase. The constructor derives the helper from the Hibernate Configuration, and all later
 * calls share that helper. createDb runs its phases in a fixed order: instance, tables, views and
 * indexes, then seed data. The two drop methods are separate public calls, so callers choose their
 * order; schema upgrades are handed off to DbUpdate.
 */
package org.melleno.client.model.persistence;

import java.io.File;

import org.hibernate.cfg.Configuration;
import org.melleno.client.common.PGException;
import org.melleno.client.persistence.DerbyConnectionUrlParser;
import org.melleno.client.persistence.HibernateDbConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates, drops and checks the application database using the SQL scripts
 * listed in the create map resource.
 */
public class DbManager {

  private Logger logger = LoggerFactory.getLogger(this.getClass());

  /**
   * Used only to tell Derby URLs from others and to turn a Derby URL into a filesystem path.
   */
  private DerbyConnectionUrlParser urlParser = new DerbyConnectionUrlParser();
  private DbDirectHelper dbDirectHelper;
  private DbSqlCreateMapReader sqlCreateMapReader;

  /**
   * The create map is read and parsed here, so a missing or malformed map resource makes
   * construction throw PGException before any database work.
   */
  public DbManager(Configuration hibConf) {
    HibernateDbConfiguration dbConf = new HibernateDbConfiguration(hibConf);
    this.dbDirectHelper = new DbDirectHelper(dbConf);
    this.sqlCreateMapReader = new DbSqlCreateMapReader();
  }

  /**
   * For a Derby URL, a missing database directory yields false without querying; otherwise
   * existence is decided by the select probe. A null URL throws instead of returning false.
   */
  public boolean isDatabaseCreated() {
    String connectionUrl = dbDirectHelper.getConnectionUrl();
    if (connectionUrl != null) {
      boolean dbExists = false;
      if (!urlParser.isDerbyConnectionUrl(connectionUrl)) {
        logger.debug("Non Derby database type in connection URL: " + connectionUrl);
        dbExists = databaseExists();
      }
      else {
        File derbyPath = urlParser.getDerbyPath(connectionUrl);
        // Only probes when the Derby path is already on disk; an absent directory counts as no
        // database.
        if (derbyPath.exists()) {
          dbExists = databaseExists();
        }
      }
      logger.debug("Database exists? " + dbExists);
      return dbExists;
    }
    throw new PGException("No JDBC connection URL. Set property: hibernate.connection.url");
  }

  public boolean isSchemaUpdateRequired() {
    // A fresh DbVersion is built on each call, so the version is read at call time rather than
    // cached.
    DbVersion dbVersion = new DbVersion(dbDirectHelper);
    DbUpdate dbUpdate = new DbUpdate(dbDirectHelper, dbVersion);
    return dbUpdate.isSchemaUpdateRequired();
  }

  /**
   * Any exception from the probe select, whatever its cause, is reported as a missing database
   * rather than propagated.
   */
  private boolean databaseExists() {
    try {
      dbDirectHelper.checkDbExistsUsingSelect();
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  public void checkJdbcDriver() {
    dbDirectHelper.checkJdbcDriver();
  }

  private void executeSeedScripts() {
    String[] seedScripts = sqlCreateMapReader.getSeedSqlScripts();
    dbDirectHelper.executeSqlResources(seedScripts);
  }

  public void stopDb() {
    logger.debug("Stopping database...");
    dbDirectHelper.stopDerby();
  }

  /**
   * Tables are created before views and indexes so those scripts run against existing tables, and
   * seed rows go in last into the completed schema.
   */
  public void createDb() {

    logger.debug("Creating database...");
    dbDirectHelper.createDbInstance();

    createTables();

    createViewsAndIndexes();

    executeSeedScripts();
  }

  private void createViewsAndIndexes() {
    String[] scripts = sqlCreateMapReader.getCreateViewsSqlScripts();
    dbDirectHelper.executeSqlResources(scripts);

    scripts = sqlCreateMapReader.getCreateIndexesSqlScripts();
    dbDirectHelper.executeSqlResources(scripts);
  }

  /**
   * Views are dropped before indexes; tables are left in place and need a separate dropDbTables
   * call.
   */
  public void dropDbViewsAndIndexes() {
    String[] scripts = sqlCreateMapReader.getDropViewsSqlScripts();
    dbDirectHelper.executeSqlResources(scripts);

    scripts = sqlCreateMapReader.getDropIndexesSqlScripts();
    dbDirectHelper.executeSqlResources(scripts);
  }

  private void createTables() {
    String[] scripts = sqlCreateMapReader.getCreateTablesSqlScripts();
    dbDirectHelper.executeSqlResources(scripts);
  }

  public void dropDbTables() {
    String[] scripts = sqlCreateMapReader.getDropTablesSqlScripts();
    dbDirectHelper.executeSqlResources(scripts);
  }

}
