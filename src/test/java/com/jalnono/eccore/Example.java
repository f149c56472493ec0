/*
 * Walks through the library the way an app would and prints what comes back. It stores a logged-in
 * user, then fetches sessions and sponsors and prints each list as JSON. It then likes session
 * 1011 through FavoriteManager, with an Activity as context, and prints the server's like list.
 * Last it runs sincro and waits until no session like is left pending. It asserts nothing; the
 * printed output is the result.
 */
package com.jalnono.eccore;

import android.app.Activity;

import com.google.gson.Gson;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.services.SessionsService;
import com.jalnono.eccore.services.SponsorService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The library as an app uses it, against the stand-in server: run with mvn -B test -Dtest=Example
 */
public class Example extends StubServerBase {

    @Test
    public void run() throws Exception {
        // The app's login stores the user.
        storeUser(USER, "tok", EVENT);
        Gson gson = new Gson();

        Recorder sessions = new Recorder();
        send(SessionsService.getRequest(context, sessions, EVENT), sessions);
        System.out.println("sessions: " + gson.toJson(sessions.responses.get(0)));

        Recorder sponsors = new Recorder();
        send(SponsorService.getRequest(context, sponsors, EVENT), sponsors);
        System.out.println("sponsors: " + gson.toJson(sponsors.responses.get(0)));

        // A set-up Activity serves as FavoriteManager's context here, as in the alert tests.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FavoriteManager favorites = FavoriteManager.getInstance(activity);
        Recorder like = new Recorder();
        // Kind 0 is sessions; no registration callback and no button are given.
        favorites.manageFavourites(EVENT, 0, "1011", like, null, null);
        waitFor(() -> like.answers() > 0);
        System.out.println("liked session 1011, the server holds: " + serverGet("users/" + USER + "/like_session"));

        favorites.sincro(activity);
        // State '0' marks a like the server holds, so the wait ends once no session like is left
        // in another state.
        waitFor(() -> rows("SELECT state FROM like_sessions WHERE state <> '0'").isEmpty());
        System.out.println("after sincro, local favourite sessions: " + favorites.getFavouriteSessionAsArray()
                + ", pending: " + favorites.getFavouriteSessionPostAsArrayToSincro().size());
    }
}
