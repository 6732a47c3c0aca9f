/*
 * Two load priorities, High and Low, with numeric weights 100 and 10.
 */
package org.melleno.client.service.imaging.imageservice;

/**
 * Priority of loading an image.
 */
public enum LoadImagePriority {
	High(100), Low(10);

	private int priority;

	LoadImagePriority(int priority) {
		this.priority = priority;
	}

	public final int getPriority() {
		return priority;
	}
}
