/*
 * Enumerates album privacy levels, each with a display name, and converts between them and two
 * string forms: the lowercase values read from album data and the uppercase privacy object sent
 * when an album is created.
 */
package org.melleno.client.service.publishing.facebook.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("nls")
public enum FacebookPublisherObjectPrivacy {
	
	Everyone("Everyone"), 
	Networks("Networks"), 
	FriendsOfFriends("Friends of Friends"), 
	FriendsOnly("Friends Only"),
	Custom("Custom");
	
	private String displayableName;
	
	private static Logger log = LoggerFactory.getLogger(FacebookPublisherObjectPrivacy.class);
	
	private FacebookPublisherObjectPrivacy(String displayableName) {
		
		this.displayableName = displayableName;
	}

	public String getDisplayableName() {
	
		return displayableName;
	}
	
	@SuppressWarnings("nls")
	public static FacebookPublisherObjectPrivacy fromJson(String json) {
		
		if(json == null) {
			return null;
		}
		
		// Lowercasing first makes matching case-insensitive, so "EVERYONE" and "Everyone" both
		// give Everyone.
		String lowercaseJson = json.toLowerCase();
		
		if(lowercaseJson.equals("everyone")) {
			return Everyone;
		} else if(lowercaseJson.equals("networks")) {
			return Networks;
		} else if(lowercaseJson.equals("friends")) {
			return FriendsOnly;
		} else if(lowercaseJson.equals("friends-of-friends")) {
			return FriendsOfFriends;
		} else if(lowercaseJson.equals("custom")) {
			return Custom;
		}
		
		log.error("Unrecognized JSON privacy value [ {} ].", json);
		
		return null;
	}
	
	/**
	 * Writes a different vocabulary than fromJson reads: FriendsOnly becomes ALL_FRIENDS and
	 * Networks becomes NETWORKS_FRIENDS, so toJson output does not round-trip through fromJson.
	 */
	public String toJson() {

		String value = null;
		
		
		switch(this) {
		case Custom:
			value = "CUSTOM"; //$NON-NLS-1$
			break;
		case Everyone:
			value = "EVERYONE"; //$NON-NLS-1$
			break;
		case FriendsOfFriends:
			value = "FRIENDS_OF_FRIENDS"; //$NON-NLS-1$
			break;
		case FriendsOnly:
			value = "ALL_FRIENDS"; //$NON-NLS-1$
			break;
		case Networks:
			value = "NETWORKS_FRIENDS"; //$NON-NLS-1$
			break;
		}
		
		if(value == null) {
			return null;
		}
		
		// Wraps the constant in a one-field JSON object, e.g. FriendsOfFriends gives
		// {"value":"FRIENDS_OF_FRIENDS"}.
		String rv = new StringBuilder().append("{\"value\":\"").append(value).append("\"}").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return rv;
	}
	
}
