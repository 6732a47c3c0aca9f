/*
 * Enumerates the album kinds and maps the lowercase type strings found in album JSON to them,
 * matching case-sensitively. Null input returns null quietly, while an unrecognized string is
 * logged as an error and also returns null.
 */
package org.melleno.client.service.publishing.facebook.core;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum FacebookPublisherAlbumType {

	Profile,
	Mobile,
	Wall,
	Normal;
	
	private static Logger log = LoggerFactory.getLogger(FacebookPublisherAlbumType.class);
	
	@SuppressWarnings("nls")
	public static FacebookPublisherAlbumType fromJson(String json) {
		
		if(json == null) {
			return null;
		}
		
		if("normal".equals(json)) {
			return Normal;
		} else if("profile".equals(json)) {
			return Profile;
		} else if("mobile".equals(json)) {
			return Mobile;
		} else if("wall".equals(json)) {
			return Wall;
		}
		
		log.error("Unrecognized JSON album type value [ {} ].", json);
		return null;
	}
}
