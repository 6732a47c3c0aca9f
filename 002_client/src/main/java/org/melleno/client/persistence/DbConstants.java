package org.melleno.client.persistence;

public class DbConstants
{
	/**
	 * The database version expected by this codebase
	 */
	public static final double DbVersionForCodebase = 1.1;
	
	//DERBY
	/** Url prefix like "jdbc:derby:" */
	public static final String DerbyConnectionUrlPrefix = "jdbc:derby:";
	/** A suffix to append to the connection URL to shutdown the database */
	public static final String DerbyShutdownSuffix = ";shutdown=true";
	/** A suffix to append to the connection URL to force creation */
	public static final String DerbyCreateSuffix = ";create=true";
	/** Fully qualified class for the jdbc driver */
	public static final String DerbyDriver = "org.apache.derby.jdbc.EmbeddedDriver";
	
	//HSQLDB
	/** Url prefix like "jdbc:hsqldb:" */
	public static final String HsqldbConnectionUrlPrefix = "jdbc:hsqldb:";
	
	//GENERAL
	/**
	 * The unique name for the "CoreDbTableAlias" for the part of the database managed by the PG core.
	 */
	public static final String CoreDbTableAlias = "org.melleno.client.core";
}
