/*
 * Immutable share entry. ORMShare writes it with key as the identifying value, so a later share
 * with the same key overwrites the earlier one. All four values are fixed in the constructor.
 */
package com.jalnono.eccore.model;

/**
 * A stored share URL, keyed by kind and id (e.g. "session_12").
 */
public class Share {

    private String key;
    private String url;
    private String id;
    private String type;

    public Share(String key, String url, String id, String type) {
        this.key = key;
        this.url = url;
        this.id = id;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
