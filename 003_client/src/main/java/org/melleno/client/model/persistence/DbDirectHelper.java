/*
 * Runs SQL against the JDBC database described by an IDbConfiguration, always in manual-commit
 * transactions. Callers pass a DbDirectHelper$ISqlWork to doSqlWork, which opens a connection,
 * runs the work, commits, rolls back and wraps failures in PGException, and always closes the
 * statement and connection. executeSqlResources and checkDbExistsUsingSelect are built on
 * doSqlWork: the first runs classpath SQL scripts line by line, and the second requires a row in
 * PG_DBVERSION. createDbInstance opens one connection with the create flag. stopDerby shuts down
 * embedded Derby only for Derby URLs.
 */
package org.melleno.client.model.persistence;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.melleno.client.common.PGException;
import org.melleno.client.common.PGResourceHelper;
import org.melleno.client.persistence.DerbyConnectionUrlParser;
import org.melleno.client.persistence.IDbConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbDirectHelper {
    Logger log = LoggerFactory.getLogger(this.getClass());

    /** Comments begin with this prefix. */
    private static final String COMMENT_PREFIX = "--";

    /**
     * Source of the driver class, URL, username and password, read again on each openConnection
     * call.
     */
    private IDbConfiguration configuration;

    /**
     * Set to true once DriverManager returns from getConnection, and never reset in this class.
     */
    private boolean databaseStarted;

    /**
     * Used only by stopDerby to decide whether a shutdown applies.
     */
    private DerbyConnectionUrlParser derbyUrlParser = new DerbyConnectionUrlParser();

    public DbDirectHelper(IDbConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * workContext appears in every log line and in the thrown PGException, so failures can be
     * traced to the caller's operation.
     */
    public Object doSqlWork(DbDirectHelper$ISqlWork work, String workContext) {
        Connection con = null;
        Statement statement = null;
        try {
            // openConnection turns auto-commit off, so nothing from the work persists until the
            // commit below.
            con = openConnection(false);
            statement = con.createStatement();

            Object result = work.doWork(con, statement);
            con.commit();
            return result;
        }
        catch (Exception e) {
            // con is null when openConnection itself failed, and then there is nothing to roll
            // back.
            if (con != null) {
                try {
                    con.rollback();
                    log.error("Caught exception in transaction. Rolling back. "
                        + " Context: " + workContext + "   Cause: " + e);
                }
                catch (Exception e2) {
                    log.error("Failed to rollback. " + workContext + " Cause: " + e2);
                }
            }

            throw new PGException(workContext + "  " + e, e);
        }
        finally {
            // The statement is closed before the connection, and close failures are only logged so
            // they don't hide the result or the original exception.
            try {
                if (statement != null) statement.close();
            }
            catch (Exception e) {
                log.error("Failed to close statement. " + workContext + " Cause: " + e);
            }
            try {
                if (con != null) con.close();
            }
            catch (Exception e) {
                log.error("Failed to close connection. " + workContext + "  Cause: " + e);
            }
        }
    }

    /**
     * A null array does nothing. All scripts share one transaction, so a failure in a later script
     * also rolls back the earlier ones.
     */
    public void executeSqlResources(final String[] sqlScripts) {
        if (sqlScripts == null) return;
        DbDirectHelper$ISqlWork work = new DbDirectHelper$ISqlWork() {

            public Object doWork(Connection con, Statement statement) {
                for (String sqlScript : sqlScripts) {
                    log.debug("Executing sql script: " + sqlScript);
                    try {
                        String[] statements = readSqlStatements(sqlScript);
                        // Each remaining line is sent as its own statement, so a statement in a
                        // script must fit on one line.
                        for (String s : statements) {
                            if ((s == null) || ((s = s.trim()).length() <= 0)
                                || s.startsWith(COMMENT_PREFIX)) continue;
                            executeUpdate(statement, s);
                        }
                    }
                    catch (Exception e) {
                        // Rethrowing here, with the failing script's name, makes doSqlWork roll
                        // back the whole batch.
                        throw new PGException("Sql script: " + sqlScript + " failed. Cause: " + e,
                            e);
                    }
                }
                return null;
            }
        };
        // Builds the context text, so {"a.sql","b.sql"} gives "a.sql,b.sql", and a null entry
        // shows as "null".
        StringBuffer joined = new StringBuffer();
        for (String s : sqlScripts) {
            if (joined.length() > 0) joined.append(",");
            joined.append(s + "");
        }
        doSqlWork(work, "Failed to commit sql scripts: " + joined);
    }

    /**
     * Loads the resource through PGResourceHelper with this class's loader, then trims each line
     * and keeps it unless it is blank or starts with "--". A missing resource is wrapped again as
     * "Failed to read sql".
     */
    private String[] readSqlStatements(String sqlScript) {
        try {
            PGResourceHelper helper = new PGResourceHelper();
            InputStream in = helper.getResourceAsStream(sqlScript, getClass().getClassLoader());
            if (in == null) throw new PGException("Failed to find resource: " + sqlScript);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            ArrayList<String> list = new ArrayList<String>();
            String line;
            while ((line = reader.readLine()) != null) {
                if ((line == null) || ((line = line.trim()).length() <= 0)
                    || line.startsWith(COMMENT_PREFIX)) continue;
                list.add(line);
            }
            return list.toArray(new String[] {});
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new PGException("Failed to read sql from resource: " + sqlScript, e);
        }
    }

    /**
     * sneakyThrow lets a SQLException escape unwrapped from doWork implementations that don't
     * declare it.
     */
    public void executeUpdate(Statement statement, String q) {
        try {
            log.debug(q);
            statement.executeUpdate(q);
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Succeeds only if PG_DBVERSION exists and returns at least one row. A missing table surfaces
     * as a PGException from doSqlWork.
     */
    public void checkDbExistsUsingSelect() {
        DbDirectHelper$ISqlWork work = new DbDirectHelper$ISqlWork() {

            public Object doWork(Connection con, Statement statement) {
                try {
                    // Important: There must be at least one row in this table:

                    String q = "select * from PG_DBVERSION";
                    // execute returns true only when the first result is a ResultSet, so results
                    // stays null otherwise and fails the check.
                    boolean success = statement.execute(q);
                    ResultSet results = null;
                    if (success) results = statement.getResultSet();

                    if ((results == null) || !results.next()) {
                        throw new PGException("No results returned for query: " + q);
                    }
                    return null;
                }
                catch (Throwable e) {
                    throw sneakyThrow(e);
                }
            }
        };

        doSqlWork(work, "Checking if database exists.");
    }

    /**
     * Open a jdbc connection from the driver class, connection url, username and password supplied in
     * the configuration.
     * 
     * @param forceCreate - true to append ";create=true" to the connection url.
     * @return a jdbc connection to the data source.
     */
    private Connection openConnection(boolean forceCreate) {
        try {
            // Loading the driver class lets it register with DriverManager before getConnection. A
            // missing class is rethrown unchanged.
            Class.forName(configuration.getDriverClass());

            String url = configuration.getConnectionUrl();
            // The URL becomes the configured URL followed by ";create=true", which only drivers
            // that honour that property act on.
            if (forceCreate) url += ";create=true";

            String username = configuration.getUsername();
            Connection con;
            con = DriverManager.getConnection(url, username, configuration.getPassword());
            // This will be false until the user starts executing sql and we know we get a connection.
            this.databaseStarted = true;
            if (con == null)
                throw new PGException("Failed to get database connection for URL: " + url
                    + "  with username: " + username);
            // Manual commit lets doSqlWork decide between commit and rollback.
            con.setAutoCommit(false);
            return con;
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public boolean isDatabaseStarted() {
        return databaseStarted;
    }

    /**
     * Opens and closes a single connection with the create flag. Open failures become PGException,
     * and close failures are only logged.
     */
    public void createDbInstance() {
        Connection con = null;
        try {
            con = openConnection(true);
        }
        catch (Exception e) {
            String msg = "Failed to create database. Cause: " + e.getMessage();
            log.error(msg, e);
            throw new PGException(msg, e);
        }
        finally {
            if (con != null) {
                try {
                    con.close();
                }
                catch (Exception e) {
                    String msg = "Failed to close initial database connection. Cause: "
                        + e.getMessage();
                    log.error(msg, e);
                }
            }
        }
    }

    /**
     * Throws a {@link PGException} if no jdbc driver can be found for the configured connection url.
     */
    public void checkJdbcDriver() {
        // A null URL skips the check. getDriver throws when no registered driver accepts the URL,
        // which is logged and leaves d null.
        String url = configuration.getConnectionUrl();
        if (url != null) {
            Driver d = null;
            try {
                d = DriverManager.getDriver(url);
            }
            catch (Exception e) {
                log.error(e.getMessage(), e);
            }

            if (d == null)
                throw new PGException("Failed to load jdbc driver for url: " + url);
        }
    }

    public String getConnectionUrl() {
        return configuration.getConnectionUrl();
    }

    /**
     * Derby signals a completed engine shutdown by throwing SQLException, so that case is logged
     * at debug as success. Other failures are wrapped in PGException.
     */
    public void stopDerby() {
        String shutdownUrl = null;
        try {
            // Only a Derby database is shut down here.
            String connectionUrl = configuration.getConnectionUrl();
            if (!derbyUrlParser.isDerbyConnectionUrl(connectionUrl)) return;

            shutdownUrl = "jdbc:derby:;shutdown=true";
            // The shutdown URL names no database, so it targets the whole embedded Derby engine,
            // and no connection is expected back.
            DriverManager.getConnection(shutdownUrl);
        }
        catch (SQLException se) {
            log.debug("Database shut down successful: " + se.getMessage() + "  using: "
                + shutdownUrl);
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new PGException(e);
        }
    }

    /** Rethrows the given throwable unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so thrown is rethrown unchanged while the compiler
        // treats it as unchecked. The RuntimeException return type lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
