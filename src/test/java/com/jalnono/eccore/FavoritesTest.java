/*
 * Exercises FavoriteManager against the database and the test server. It covers local add, check,
 * list and remove for each kind, and how states 0, 1 and 2 mark synced, pending-like and
 * pending-unlike rows. It also covers manageFavourites toggling a like on the server, in the table
 * and on a DetailItem button, and the alerts when no user or a user of another event is stored.
 * Last come sincro pushing pending likes and notes and getAllSincroFavs pulling server likes. A
 * queue listener set up before each test records every queued request and counts finished ones,
 * which drain uses to wait for all traffic.
 */
package com.jalnono.eccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.customviews.DetailItem;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.manager.FavoriteManager;
import com.jalnono.eccore.model.LikePostSession;
import com.jalnono.eccore.model.Note;
import com.jalnono.eccore.services.LikeService;
import com.jalnono.eccore.services.NotesService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** Favourites as an app uses them: local state, likes, alerts, sync and download. */
public class FavoritesTest extends StubServerBase {

    /** Requests put on the app's queue during the test, and how many have finished. */
    private final List<Request<?>> queued = new CopyOnWriteArrayList<>();
    /**
     * The queue's callbacks may run off the test thread, which is why the list is copy-on-write
     * and the counter atomic.
     */
    private final AtomicInteger finished = new AtomicInteger();

    @Before
    public void watchQueue() {
        // Listening on the shared queue also catches requests the library queues by itself, not
        // only those the test sends.
        VolleyConnector.getInstance(context).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.incrementAndGet();
            }
        });
    }

    @Test
    public void localFavouritesOfEachKindAddIsListRemove() {
        FavoriteManager fm = FavoriteManager.getInstance(context);
        // Every kind goes through the same add, check, list and remove sequence with id 9 in state
        // 1.
        local(fm::addAttendeeToFavorites, fm::isFavouriteAttendees, fm::getFavouriteAttendeesArray, fm::removeAttendeeFromFavorites);
        local(fm::addPonentToFavorites, fm::isFavouritePonents, fm::getFavouritePonentsAsArray, fm::removePonentFromFavorites);
        local(fm::addSessionToFavorites, fm::isFavouriteSession, fm::getFavouriteSessionAsArray, fm::removeSessionFromFavorites);
        local(fm::addExhibitorToFavorites, fm::isFavouriteExhibitors, fm::getFavouriteExhibitorsAsArray, fm::removeExhibitorFromFavorites);
        local(fm::addSponsorToFavorites, fm::isFavouriteSponsor, fm::getFavouriteSponsorsAsArray, fm::removeSponsorFromFavorites);
    }

    @Test
    public void stateTwoIsUnlikedReAddKeepsOneRowSyncListsFollowState() {
        FavoriteManager fm = FavoriteManager.getInstance(context);
        fm.addSessionToFavorites("1011", "1");
        // State 2 marks an unlike: the row stays, but it no longer counts as a favourite or
        // appears in the list.
        fm.removeSessionFromFavorites("1011", "2");
        assertFalse(fm.isFavouriteSession("1011"));
        assertEquals(Collections.emptyList(), fm.getFavouriteSessionAsArray());
        // Re-adding sets the existing row back to state 1 instead of inserting a second row.
        fm.addSessionToFavorites("1011", "1");
        assertTrue(fm.isFavouriteSession("1011"));
        assertEquals(Arrays.asList("1011|1"), likes("like_sessions"));

        // Only state 1 rows are pending posts and only state 2 rows are pending deletes, so 1012
        // in state 0 appears in neither list.
        fm.addSessionToFavorites("1012", "0");
        fm.removeSessionFromFavorites("1013", "2");
        assertEquals(Arrays.asList("1011"), ids(fm.getFavouriteSessionPostAsArrayToSincro()));
        assertEquals(Arrays.asList("1013"), ids(fm.getFavouriteSessionDeleteAsArrayToSincro()));

        // Speakers and exhibitors also turn a state 2 row back to 1 in place.
        fm.removePonentFromFavorites("1021", "2");
        fm.addPonentToFavorites("1021", "1");
        fm.removeExhibitorFromFavorites("1023", "2");
        fm.addExhibitorToFavorites("1023", "1");
        assertEquals(Arrays.asList("1021|1"), likes("like_ponents"));
        assertEquals(Arrays.asList("1023|1"), likes("like_exhibitors"));
    }

    @Test
    public void manageFavouritesTogglesEachKindOnServerLocallyAndOnButton() throws Exception {
        storeUser(USER, "tok", EVENT);
        FavoriteManager fm = FavoriteManager.getInstance(context);
        DetailItem item = new DetailItem(context);
        // status, id, server path, local table, request codes to like, to unlike
        String[][] kinds = {{"0", "1011", "like_session", "like_sessions", "0", "1"},
                {"1", "1021", "like_speaker", "like_ponents", "2", "3"},
                {"2", "2001", "follow_user", "like_attendees", "6", "7"},
                {"4", "1031", "like_sponsor", "like_sponsors", "4", "5"},
                {"5", "1023", "like_speaker", "like_exhibitors", "9", "8"}};
        // Exhibitors (status 5) use the like_speaker path on the server but keep their own local
        // table, and their like code 9 comes before the unlike code 8.
        for (String[] k : kinds) {
            // The same call first likes and then unlikes, because manageFavourites toggles on the
            // item's current state.
            for (boolean like : new boolean[]{true, false}) {
                List<String> told = new ArrayList<>();
                Recorder r = new Recorder() {
                    @Override
                    public void onResponse(Object response, int requestCode, String kind) {
                        told.add(requestCode + " " + kind);
                        super.onResponse(response, requestCode, kind);
                    }
                };
                fm.manageFavourites(EVENT, Integer.parseInt(k[0]), k[1], r, null, item);
                waitFor(() -> r.answers() > 0);
                String what = k[3] + " " + like + " " + r.errors;
                // The listener is told once per toggle, with the like or unlike code and the item
                // id.
                assertEquals(what, Arrays.asList(k[like ? 4 : 5] + " " + k[1]), told);
                assertEquals(what, like, serverGet("users/7/" + k[2]).contains("\"" + k[1] + "\""));
                assertEquals(what, Arrays.asList(k[1] + (like ? "|1" : "|2")), likes(k[3]));
                // The button shows the pressed icon after a like and the plain icon after an
                // unlike.
                assertEquals(what, like ? R.drawable.ic_detail_favs_presses : R.drawable.ic_detail_favs, icon(item));
            }
        }
    }

    @Test
    public void manageFavouritesAlertsWhenNotLoggedOrNotAttendeeAndStoresNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] calls = {0};
        FavoriteManager fm = FavoriteManager.getInstance(activity);
        // With no stored user the must-be-logged alert appears. Its positive button runs the
        // callback only once the main looper is idled.
        fm.manageFavourites(EVENT, 0, "1011", null, () -> calls[0]++, null);
        assertEquals(Arrays.asList(activity.getString(R.string.you_must_be_logged)), alerts());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);

        // A user of event 999 gets the not-attendee alert instead; in neither case is a row
        // written or a request queued.
        storeUser(USER, "tok", "999");
        fm.manageFavourites(EVENT, 0, "1011", null, () -> calls[0]++, null);
        assertEquals(activity.getString(R.string.not_attendee), alerts().get(1));
        assertEquals(Collections.emptyList(), likes("like_sessions"));
        assertEquals(Collections.emptyList(), queued);
    }

    @Test
    public void sincroSendsPendingLikesAndNotesThenNothing() throws Exception {
        storeUser(USER, "tok", EVENT);
        FavoriteManager fm = FavoriteManager.getInstance(context);
        ORMNotes notes = ORMNotes.getInstance(context);
        for (String n : new String[]{"1", "2"}) {
            fm.addSessionToFavorites("101" + n, "1");
            fm.addPonentToFavorites("102" + n, "1");
            fm.addAttendeeToFavorites("200" + n, "1");
            fm.addSponsorToFavorites("103" + n, "1");
        }
        // A note with no id in state 1 is new; after sincro the server's answer gives it id 1 and
        // state 0.
        notes.insertNote(new Note(null, "text", "session", "1011"), "1");
        fm.sincro(context);
        drain();
        assertEquals(Arrays.asList("1|text|0"), rows("SELECT id, note, state FROM notes"));

        // offline: unlike what the server now holds, like anew, edit the note, write another
        fm.removeSessionFromFavorites("1012", "2");
        fm.removePonentFromFavorites("1022", "2");
        fm.removeAttendeeFromFavorites("2002", "2");
        fm.removeSponsorFromFavorites("1032", "2");
        fm.addSessionToFavorites("1013", "1");
        // Inserting note 1 again in state 2 marks it as edited, and the next sincro replaces the
        // server's copy under the same id.
        notes.insertNote(new Note("1", "edited", "session", "1011"), "2");
        notes.insertNote(new Note(null, "talk", "speaker", "1021"), "1");
        fm.sincro(context);
        drain();
        // The server's lists show the unlikes removed and the new like 1013 added.
        assertEquals("[{\"id\":\"1011\"},{\"id\":\"1013\"}]", serverGet("users/7/like_session"));
        assertEquals("[{\"id\":\"1021\"}]", serverGet("users/7/like_speaker"));
        assertEquals("[{\"id\":\"2001\"}]", serverGet("users/7/follow_user"));
        assertEquals("[{\"id\":\"1031\"}]", serverGet("users/7/like_sponsor"));
        assertEquals("[{\"id\":\"1\",\"note\":\"edited\",\"resource_type\":\"session\",\"resource_id\":\"1011\"},"
                + "{\"id\":\"2\",\"note\":\"talk\",\"resource_type\":\"speaker\",\"resource_id\":\"1021\"}]",
                serverGet("users/7/notes"));
        assertEquals(Arrays.asList("1|edited|0", "2|talk|0"), rows("SELECT id, note, state FROM notes ORDER BY id"));
        assertEquals(Arrays.asList("1011|0", "1013|0"), likes("like_sessions"));
        assertEquals(Arrays.asList("1021|0"), likes("like_ponents"));
        assertEquals(Arrays.asList("2001|0"), likes("like_attendees"));
        assertEquals(Arrays.asList("1031|0"), likes("like_sponsors"));
        // With every row now in state 0, another sincro queues nothing.
        int sent = queued.size();
        fm.sincro(context);
        assertEquals(sent, queued.size());
    }

    @Test
    public void getAllSincroFavsStoresServerLikesKeepsLocalUnlikeThenUsesCache() throws Exception {
        storeUser(USER, "tok", EVENT);
        // Likes are put straight on the server, so the local tables start empty apart from the
        // unlike below.
        like("like_session", "1011");
        like("like_session", "1012");
        like("like_speaker", "1021");
        like("follow_user", "2001");
        like("like_sponsor", "1031");
        FavoriteManager fm = FavoriteManager.getInstance(context);
        // This pending local unlike must survive the download, so 1012 stays in state 2 although
        // the server still likes it.
        fm.removeSessionFromFavorites("1012", "2");
        fm.getAllSincroFavs(context, EVENT);
        drain();
        assertEquals(Arrays.asList("1011|0", "1012|2"), likes("like_sessions"));
        assertEquals(Arrays.asList("1021|0"), likes("like_ponents"));
        // Speaker likes fill both the ponents table and the exhibitors table.
        assertEquals(Arrays.asList("1021|0"), likes("like_exhibitors"));
        assertEquals(Arrays.asList("2001|0"), likes("like_attendees"));
        assertEquals(Arrays.asList("1031|0"), likes("like_sponsors"));

        int before = queued.size();
        // A second download inside the cache period queues only the sponsors GET, which is not
        // cached.
        fm.getAllSincroFavs(context, EVENT);
        assertEquals("only the uncached sponsors GET", 1, queued.size() - before);
        assertTrue(queued.get(before).getUrl().contains("/users/7/like_sponsor"));
        drain();
    }

    @Test
    public void postBuildersWithoutUserReturnNullAndAlertOnlyWithCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IUserRegistrationBack back = () -> { };
        String url = "https://events.example/api/v1/users/%s/like_session/%s";
        // Without a stored user both builders return null, and with a null callback no alert is
        // shown.
        assertNull(LikeService.getPostLikeRequest(EVENT, activity, null, "1011", url, 0, null));
        assertNull(NotesService.getPostRequest(activity, null, "t", "session", "1011", null));
        assertEquals(Collections.emptyList(), alerts());
        // With a callback, each builder shows the registration-required alert.
        assertNull(LikeService.getPostLikeRequest(EVENT, activity, null, "1011", url, 0, back));
        assertNull(NotesService.getPostRequest(activity, null, "t", "session", "1011", back));
        String required = activity.getString(R.string.user_registration_required);
        assertEquals(Arrays.asList(required, required), alerts());
    }

    /** Add, is, list and remove of one kind. */
    private static void local(BiConsumer<String, String> add, Predicate<String> is, Supplier<List<String>> list, Consumer<String> remove) {
        add.accept("9", "1");
        assertTrue(is.test("9"));
        assertEquals(Arrays.asList("9"), list.get());
        // Here remove takes only the id, unlike the two-argument removes that also set a state.
        remove.accept("9");
        assertFalse(is.test("9"));
        assertEquals(Collections.emptyList(), list.get());
    }

    /** Id and state of each row of a like table. */
    private List<String> likes(String table) {
        // Each row comes back as id|state, ordered by id.
        return rows("SELECT id, state FROM " + table + " ORDER BY id");
    }

    private static List<String> ids(List<LikePostSession> likes) {
        return likes.stream().map(LikePostSession::getId).collect(Collectors.toList());
    }

    private static int icon(DetailItem item) {
        // The first child of the DetailItem is taken as its favourite button, and the id of the
        // resource its drawable was created from is compared with R.drawable values.
        return shadowOf(((ImageButton) item.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    /** Messages of the alerts shown so far. */
    private static List<String> alerts() {
        // Lists every dialog shown since the test began, in order, so an index matches the order
        // in which the alerts were triggered.
        return ShadowDialog.getShownDialogs().stream()
                .map(d -> shadowOf((AlertDialog) d).getMessage().toString()).collect(Collectors.toList());
    }

    /** Waits until every request queued so far has finished. */
    private void drain() {
        // The count covers only requests seen since watchQueue, and the wait ends when the
        // finished count catches up with the queued count.
        waitFor(() -> finished.get() == queued.size());
    }

    /** Puts a like on the server through the library, leaving the local tables alone. */
    private void like(String path, String id) {
        Recorder r = new Recorder();
        // Status 0 and a null callback; the path is spliced into a template whose two %s the
        // service fills with the user id and the item id.
        send(LikeService.getPostLikeRequest(EVENT, context, r, id, "https://events.example/api/v1/users/%s/" + path + "/%s", 0, null), r);
    }
}
