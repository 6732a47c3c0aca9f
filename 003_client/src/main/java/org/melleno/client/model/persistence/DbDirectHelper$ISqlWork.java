/*
 * Unit of work for doSqlWork: gets an open connection and statement, and its result is returned
 * after commit.
 */
package org.melleno.client.model.persistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public interface DbDirectHelper$ISqlWork
{
  public Object doWork(Connection con, Statement statement) throws SQLException;
}
