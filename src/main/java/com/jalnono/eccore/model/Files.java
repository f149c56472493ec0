/*
 * Read-only id, name and url of a file, which ORMMedia stores together with the owning resource's
 * id and type.
 */
package com.jalnono.eccore.model;

/**
 * A file attached to a sponsor, speaker, session or exhibitor.
 */
public class Files {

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
