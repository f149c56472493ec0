/*
 * Read-only id, name and url of a stream; with no setters, the values cannot change after
 * creation.
 */
package com.jalnono.eccore.model;

/**
 * A stream of an event.
 */
public class Stream {

    private String id;
    private String name;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
