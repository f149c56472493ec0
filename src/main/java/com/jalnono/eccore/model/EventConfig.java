/*
 * Holds one value, the event's menu URL, which is set at construction and never changed.
 */
package com.jalnono.eccore.model;

/**
 * An event's stored configuration.
 */
public class EventConfig {

    private String menuurl;

    public EventConfig(String menuurl) {
        this.menuurl = menuurl;
    }

    public String getMenuurl() {
        return menuurl;
    }
}
