/*
 * Plain mutable bean with six album attributes read and written through getters and setters; every
 * field stays null until set, and no method checks or converts the values.
 */
package org.melleno.client.service.publishing.facebook.core;

/**
 * The attributes of a Facebook album: an album to create, or one read back from Facebook.
 */
public class FacebookPublisherAlbumParams {

	private String id;
	private String name;
	private String description;
	private String location;
	private FacebookPublisherObjectPrivacy privacy;
	private FacebookPublisherAlbumType type;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public FacebookPublisherObjectPrivacy getPrivacy() {
		return privacy;
	}
	
	public void setPrivacy(FacebookPublisherObjectPrivacy privacy) {
		this.privacy = privacy;
	}
	
	public FacebookPublisherAlbumType getType() {
		return type;
	}
	
	public void setType(FacebookPublisherAlbumType type) {
		this.type = type;
	}
}
