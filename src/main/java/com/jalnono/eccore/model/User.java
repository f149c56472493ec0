/*
 * Immutable user id, token and logged-in event code. UserManager and LikeService treat a user
 * missing its id or its token as not registered.
 */
package com.jalnono.eccore.model;

/**
 * The logged user, as the app's login stores it.
 */
public class User {

    private String id;
    private String user_token;
    private String eventLoggedIn;

    public User(String id, String user_token, String eventLoggedIn) {
        this.id = id;
        this.user_token = user_token;
        this.eventLoggedIn = eventLoggedIn;
    }

    public String getId() {
        return id;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getEventLoggedIn() {
        return eventLoggedIn;
    }
}
