/*
 * Implements ISettingsManager over PGPreferencesHelper, storing three settings as string
 * preferences under fixed keys. The constructor turns on alias replacement, so "@user.home" in
 * stored paths is expanded when read. Both cache-path getters throw NotInitializedException when
 * the value is unset; otherwise they make sure the directory exists, creating it if needed, before
 * returning it. The JDBC URL is returned as stored, null included.
 */
package org.melleno.client.preferences;

import java.io.File;

import org.melleno.client.common.NotInitializedException;
import org.melleno.client.common.PGException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsManager implements ISettingsManager {
	private Logger log = LoggerFactory.getLogger(this.getClass());

	private PGPreferencesHelper prefsHelper;
	
	public SettingsManager(PGPreferencesHelper prefsHelper) {
		this.prefsHelper = prefsHelper;
		// This changes the shared helper, so any other user of the same helper also gets aliases
		// replaced.
		prefsHelper.setReplaceAliasesEnabled(true);
	}
	
	/**
	 * The second isDirectory check is the real test, since mkdirs can return false even when
	 * another caller created the directory. It throws PGException when the path still isn't a
	 * directory, including when it names an existing regular file.
	 */
	private void createPath(String path, String errorMessage) {
		File theDir = new File(path);
		
		if ( false == theDir.isDirectory() ) {
			boolean success = theDir.mkdirs();
			if (!success) {
				log.debug( errorMessage + " ( " + theDir + " ) " );
			}
		}
				
		if ( false == theDir.isDirectory() ) {
				throw new PGException( errorMessage + " ( " + theDir + " ) " );
		}
	}
	
	@Override
	public String getThumbnailCachePath() {
		String thumbnailCachePath = prefsHelper.getString("GeneralPreferences_ThumbnailCachePath");
		
		if ( null == thumbnailCachePath ) {
			throw new NotInitializedException("Thumbnail path not yet set.");
		}
		else {
			createPath(thumbnailCachePath, "Failed to find or create thumbnail cache path.");
		}
		
		return thumbnailCachePath;
	}

	@Override
	public void setThumbnailCachePath(String thumbnailCachePath) {
		// The node returned by setPreference is ignored, so a failed write is only logged by the
		// helper.
		prefsHelper.setPreference("GeneralPreferences_ThumbnailCachePath", thumbnailCachePath);
		
		log.debug("Set thumbnailCachePath: " + thumbnailCachePath);		
	}

	@Override
	public String getJdbcConnectionUrl() {
		// Unlike the cache paths, there is no null check here, so an unset URL is returned as
		// null.
		String jdbcConnectionUrl = prefsHelper.getString("DatabasePreferences_JdbcUrl");
		
		return jdbcConnectionUrl;
	}

	@Override
	public void setJdbcConnectionUrl(String jdbcConnectionUrl) {
		prefsHelper.setPreference("DatabasePreferences_JdbcUrl", jdbcConnectionUrl);
		
		log.debug("Set jdbcConnectionUrl: " + jdbcConnectionUrl);		
	}

	@Override
	public String getRenderedImageCachePath() {
		String path = prefsHelper.getString("GeneralPreferences_RenderedImageCachePathPref");

		if ( null == path ) {
			throw new NotInitializedException("Rendered image cache path not yet set.");
		}
		else {
			createPath( path, "Failed to find or create rendered image cache path.");			
		}
		
		return path;	
	}

	@Override
	public void setRenderedImageCachePath(String renderedImageCachePath) {
		prefsHelper.setPreference("GeneralPreferences_RenderedImageCachePathPref", renderedImageCachePath);
		
		log.debug("Set renderedImageCachePath: " + renderedImageCachePath);		
	}
	
}
