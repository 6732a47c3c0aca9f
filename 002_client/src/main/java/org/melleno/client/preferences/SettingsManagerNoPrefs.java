/*
 * An in-memory ISettingsManager that keeps the three settings in fields and never touches the
 * preference store. The copying constructor takes a snapshot of the thumbnail path and JDBC URL
 * from another manager but leaves the rendered image cache path null. Any getter returns null for
 * a value that was never set, whereas SettingsManager throws for unset cache paths.
 */
package org.melleno.client.preferences;

public class SettingsManagerNoPrefs implements ISettingsManager {
	
	private String thumbnailCachePath;
	
	private String jdbcConnectionUrl;
	
	private String renderedImageCachePath;
	
	// ----------------------------------------------------------
	// ------------ Constructors ----------------------------
	// ----------------------------------------------------------
	public SettingsManagerNoPrefs() {
	}
	public SettingsManagerNoPrefs(ISettingsManager settingsManager) {
		// When the source is a SettingsManager, this call creates the thumbnail directory and
		// throws NotInitializedException if the path is unset, so construction can fail.
		this.thumbnailCachePath = settingsManager.getThumbnailCachePath();
		this.jdbcConnectionUrl = settingsManager.getJdbcConnectionUrl();
		
		// TODO: Initialize rendered image cache too
	}
	// ----------------------------------------------------------
	// ------------ Getters / Setters ----------------------------
	// ----------------------------------------------------------
	@Override
	public String getThumbnailCachePath() {
		return thumbnailCachePath;
	}

	@Override
	public void setThumbnailCachePath(String thumbnailCachePath) {
		this.thumbnailCachePath = thumbnailCachePath;
	}

	@Override
	public String getJdbcConnectionUrl() {
		return jdbcConnectionUrl;				
	}

	@Override
	public void setJdbcConnectionUrl(String jdbcConnectionUrl) {
		this.jdbcConnectionUrl = jdbcConnectionUrl;		
	}

	@Override
	public String getRenderedImageCachePath() {
		// Stays null after the copying constructor until the setter is called.
		return renderedImageCachePath;
	}
	@Override
	public void setRenderedImageCachePath(String renderedImageCachePath) {
		this.renderedImageCachePath = renderedImageCachePath;
		
	}

}
