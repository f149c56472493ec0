/*
 * Read-only id, name and url of a map, which ORMmaps stores with no event attached.
 */
package com.jalnono.eccore.model;

/**
 * A map of an event.
 */
public class Maps {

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
