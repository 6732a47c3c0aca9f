package org.melleno.client.model.persistence;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.melleno.client.common.PGException;

class DbVersionQuery implements DbDirectHelper$ISqlWork
  {
  /**
   * the parent dbVersion persistence object that brought me into being.
   */
  private DbVersion version;

  DbVersionQuery(DbVersion dbVersion)
    {
    this.version = dbVersion;
    }

  @Override
  public Object doWork(Connection conn, Statement stmt) throws SQLException
    {

    // load the version of the DB from the PG_DBVERSION table,
    // failing if no row is returned.
    String sql = "select VERSIONNUMBER from PG_DBVERSION where TABLEALIAS='" + "org.melleno.client.core" + "'";

    boolean hasResult = stmt.execute(sql); // query only
    ResultSet resultSet = null;
    if (hasResult)
      {
      resultSet = stmt.getResultSet();
      }

    double rval;
    if (resultSet != null && resultSet.next())
      {
      rval = resultSet.getDouble(1);
      }
    else
      {
      throw new PGException("No results returned for query: " + sql);
      }
    return rval;

    }

  }
