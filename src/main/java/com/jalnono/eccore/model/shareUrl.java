/*
 * A single url value with only a getter; nothing in code can set it.
 */
package com.jalnono.eccore.model;

/**
 * The share_url answer of the API.
 */
public class shareUrl {

    private String url;

    public String getUrl() {
        return url;
    }
}
