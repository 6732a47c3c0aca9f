package org.melleno.client.service.publishing.facebook.core;

/**
 * The attributes of a photo published to Facebook: its id, its caption (name) and the album it goes into.
 */
public class FacebookPublisherImageParams {

	private String id;
	private String name;
	private String albumId;
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAlbumId() {
		return albumId;
	}
	
	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}
}
