package org.melleno.client.preferences;

/**
 * Interface for a Settings Manager, which basically is a place to set and get Settings
 * in the PG core.
 *
 */
public interface ISettingsManager
{
	public String getThumbnailCachePath();
	public void setThumbnailCachePath(String path);
	
	public String getJdbcConnectionUrl();
	public void setJdbcConnectionUrl(String connectionUrl);
	
	public String getRenderedImageCachePath();
	public void setRenderedImageCachePath(String path);
}
