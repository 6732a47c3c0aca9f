/*
 * Star ratings with display labels and integer ids. fromId maps stored ids back to ratings and
 * returns UNKNOWN for anything outside 0 to 5, including UNKNOWN's own id of -1.
 */
package org.melleno.client.model.image;

public enum ImageRating {
	
	UNKNOWN("Unknown", -1),
	UNRATED("Unrated", 0),
	/**
	 * The constants run from five stars down, so a rating's ordinal does not match its id.
	 */
	FIVESTARS("5 stars", 5),
	FOURSTARS("4 stars", 4), 
	THREESTARS("3 stars", 3),
	TWOSTARS("2 stars", 2),
	ONESTAR("1 star", 1);
	
	private String label;
	
	private int id;
	
	ImageRating(String label, int id) {
		this.label = label;
		this.id = id;
	}
	
	@Override
	final public String toString() {
		return label;
	}
	
	final public int getId() {
		return id;
	}
	
	public static ImageRating getMax() {
		return ImageRating.FIVESTARS;
	}
	
	/**
	 * The lowest rating is UNRATED, with id 0, not ONESTAR.
	 */
	public static ImageRating getMin() {
		return ImageRating.UNRATED;
	}
	
	public static ImageRating fromId(int id) {
		switch(id) {
		case 0:
			return UNRATED;
		case 1:
			return ONESTAR;
		case 2:
			return TWOSTARS;
		case 3:
			return THREESTARS;
		case 4:
			return FOURSTARS;
		case 5:
			return FIVESTARS;
		default:
			return UNKNOWN;
		}
	}
}
