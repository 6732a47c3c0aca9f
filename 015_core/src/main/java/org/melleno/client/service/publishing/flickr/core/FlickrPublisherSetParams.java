package org.melleno.client.service.publishing.flickr.core;

/**
 * A Flickr photo set as the publisher lists it: its id and name (title).
 */
public class FlickrPublisherSetParams {
    private String id;
    private String name;

    public FlickrPublisherSetParams(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
