package org.melleno.client.common;

import java.io.InputStream;
import java.net.URL;

public class PGResourceHelper 
{
	public InputStream getResourceAsStream(String path, ClassLoader firstToTry)
	{
		// Class loaders are given the path without a leading '/'; only this class's
		// own getResourceAsStream lookup gets the path as passed in.
		String adjustedPath = path;
		if(path.startsWith("/"))
		{
			adjustedPath = path.substring(1);
		}

		InputStream returnBytes = null;
		if(firstToTry != null)
		{
			returnBytes = firstToTry.getResourceAsStream(adjustedPath);
		}
		
		if(returnBytes == null)
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if(loader != null) returnBytes = loader.getResourceAsStream(adjustedPath);
		}
		
		if(returnBytes == null)
		{
			returnBytes = this.getClass().getResourceAsStream(path);
		}

		if(returnBytes == null)
		{
			returnBytes = this.getClass().getClassLoader().getResourceAsStream(adjustedPath);
		}
		
		return returnBytes;
	}

	public URL getResource(String path, ClassLoader firstToTry)
	{
		// Class loaders are given the path without a leading '/'; only this class's
		// own getResource lookup gets the path as passed in.
		String adjustedPath = path;
		if(path.startsWith("/"))
		{
			adjustedPath = path.substring(1);
		}

		URL url = null;
		if(firstToTry != null)
		{
			url = firstToTry.getResource(adjustedPath);
		}
		
		if(url == null)
		{
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if(loader != null) url = loader.getResource(adjustedPath);
		}
		
		if(url == null)
		{
			url = this.getClass().getResource(path);
		}

		if(url == null)
		{
			url = this.getClass().getClassLoader().getResource(adjustedPath);
		}
		
		return url;
	}
	
	public InputStream getResourceAsStream(String path)
	{
		return getResourceAsStream(path, null);
	}
}
