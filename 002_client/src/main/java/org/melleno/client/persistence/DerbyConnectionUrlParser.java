package org.melleno.client.persistence;

import java.io.File;

import org.melleno.client.common.PGAssert;
import org.melleno.client.common.PGException;

public class DerbyConnectionUrlParser
{
	public boolean isDerbyConnectionUrl(String connectionUrl)
	{
		if (connectionUrl != null && connectionUrl.startsWith(DbConstants.DerbyConnectionUrlPrefix))
		{
			return true;
		} else
		{
			return false;
		}		
	}
	
	private void checkConnectionUrl(String connectionUrl)
	{
		if (!isDerbyConnectionUrl(connectionUrl))
		{
			throw new PGException("Not a Derby connection URL: " + connectionUrl);
		}
		if (connectionUrl.length() <= DbConstants.DerbyConnectionUrlPrefix.length())
		{
			throw new PGException("Invalid jdbc connection url: " + connectionUrl);
		}		
	}

	/**
	 * Derby connection URLs look like this
	 * 
	 * On Windows: jdbc:derby:D:\clientdb
	 * On linux: jdbc:derby:/path/to/clientdb
	 * @param connectionUrl
	 * @return the database directory
	 */
	public File getDerbyPath(String connectionUrl)
	{
		checkConnectionUrl(connectionUrl);
		String dbPath = connectionUrl.substring(DbConstants.DerbyConnectionUrlPrefix.length());
		File dbDirectory = new File(dbPath);
		return dbDirectory;
	}
	
	/**
	 * Replace the path of the database with the "derbyDatabaseDir"
	 * @param connectionUrl either <p>
	 * On Windows: jdbc:derby:D:\clientdb<p>
	 * On linux: jdbc:derby:/path/to/clientdb
	 * @param derbyDatabaseDir the path to the actual Derby database directory
	 * @return a new connection URL
	 */
	public String replacePathInConnectionUrl(String connectionUrl, File derbyDatabaseDir)
	{
		PGAssert.assertNotNullParameter("connectionUrl", connectionUrl);
		PGAssert.assertNotNullParameter("derbyDatabaseDir", derbyDatabaseDir);
		checkConnectionUrl(connectionUrl);
		String path = derbyDatabaseDir.getAbsolutePath();
		if (File.separatorChar == '\\')
		// Derby connection URLs do not like windows \ path
		// separator characters.  For example, jdbc:derby:C:\clientdb cannot be parsed.
		// They require jdbc:derby:C:/clientdb
		{
			path = path.replace('\\', '/');
		}
		String newConnectionUrl = DbConstants.DerbyConnectionUrlPrefix + path;
		return newConnectionUrl;
	}

}
