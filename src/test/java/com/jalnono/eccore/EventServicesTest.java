/*
 * Runs each event-data service end to end against the test server. A request is built with a
 * Recorder as its listener, queued through VolleyConnector and answered by the server. The test
 * then checks the codes and responses the Recorder collected and the rows read back from the
 * database. Several tests also queue a request for event 999 with no listener, to show that a
 * failing reply with a null listener finishes without trouble. The private helpers build and wait,
 * wait for a listenerless request to finish, and run raw SQL to clear tables or age cache entries.
 */
package com.jalnono.eccore;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.model.Lead;
import com.jalnono.eccore.model.Menu;
import com.jalnono.eccore.model.User;
import com.jalnono.eccore.services.ExhibitorFilterService;
import com.jalnono.eccore.services.ExhibitorService;
import com.jalnono.eccore.services.FilesService;
import com.jalnono.eccore.services.LanguagesService;
import com.jalnono.eccore.services.LeadsService;
import com.jalnono.eccore.services.MapsService;
import com.jalnono.eccore.services.MeetingsService;
import com.jalnono.eccore.services.MenuService;
import com.jalnono.eccore.services.RoomService;
import com.jalnono.eccore.services.SessionsService;
import com.jalnono.eccore.services.ShareService;
import com.jalnono.eccore.services.SponsorService;
import com.jalnono.eccore.services.StreamService;
import com.jalnono.eccore.services.SurveysService;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

/** The event-data services as an app uses them: build, queue, read the listener and the database. */
public class EventServicesTest extends StubServerBase {

    /** Builds the request for a new recorder, queues it and waits for the first answer. */
    private Recorder call(Function<Recorder, Request<?>> build) {
        Recorder r = new Recorder();
        // send waits only for the first answer, so a service that calls back twice needs its own
        // waitFor for the second.
        return send(build.apply(r), r);
    }

    /** Queues a request built with no listener, which the service allows, and waits until it has failed quietly. */
    private void failWithoutListener(Request<?> failing) {
        AtomicBoolean finished = new AtomicBoolean();
        // The finish listener is added before queuing so the finish cannot be missed.
        // compareAndSet from false keeps the flag true once the failing request is done, even when
        // other requests finish later.
        VolleyConnector.getInstance(context).getRequestQueue().addRequestFinishedListener(q -> finished.compareAndSet(false, q == failing));
        VolleyConnector.getInstance(context).addToRequestQueue(failing);
        // With no listener there is no error to record, so the request's finish is the only signal
        // to wait on.
        waitFor(finished::get);
    }

    private void exec(String sql, Object... args) {
        // Each call opens and closes its own handler around one statement.
        DatabaseHandler db = new DatabaseHandler(context);
        db.getWritableDatabase().execSQL(sql, args);
        db.close();
    }

    @Test
    public void exhibitorCategoriesAreStoredForTheEvent() {
        // Code 39 marks the categories answer; rowid order shows the categories are stored in the
        // order the server sent them.
        assertEquals(singletonList(39), call(x -> ExhibitorFilterService.getRequest(context, x, EVENT)).codes);
        assertEquals(asList("Software", "Hardware"),
                rows("SELECT category FROM exhibitor_filters WHERE event_id = ? ORDER BY rowid", EVENT));

        failWithoutListener(ExhibitorFilterService.getRequest(context, null, "999"));
    }

    @Test
    public void onlyExhibitorSpeakersAreStoredAsExhibitors() {
        Recorder r = call(x -> ExhibitorService.getShortRequest(context, x, null, null, null, EVENT, false));
        assertEquals(singletonList(7), r.codes);
        // The exhibitors table ends up with a single row for the event, keyed by id 1023.
        assertEquals(singletonList("1023|Acme Stand"), rows("SELECT id, name FROM exhibitors WHERE event_id = ?", EVENT));
    }

    @Test
    public void filesAreStoredUnderTheirResource() {
        Recorder r = call(x -> FilesService.getRequest(context, x, EVENT, "1011", 2));
        assertEquals(singletonList(25), r.codes);
        // The resource type 2 passed to the builder is stored as given, beside resource id 1011.
        assertEquals(singletonList("1091|1011|2"), rows("SELECT id, resource_id, resource_type FROM media WHERE event_id = ?", EVENT));
    }

    @Test
    public void languagesAreStoredAndPickTheEventLanguage() {
        Recorder r = new Recorder();
        VolleyConnector.getInstance(context).addToRequestQueue(LanguagesService.getLanguageRequest(context, r, EVENT));
        // The wait ends as soon as both languages are stored or the recorder holds any answer,
        // whichever comes first.
        waitFor(() -> rows("SELECT code FROM languages WHERE event_id = ?", EVENT).size() == 2 || r.answers() > 0);
        assertEquals(asList("en", "es"), rows("SELECT code FROM languages WHERE event_id = ? ORDER BY rowid", EVENT));
        // The default locale is changed and restored in finally, so later tests keep the JVM's
        // locale.
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("es"));
            assertEquals("&lang=es", BaseService.getLanguage(context, EVENT));
            Locale.setDefault(Locale.FRENCH);
            // French is not among the stored languages (en, es), so getLanguage falls back to en
            // here.
            assertEquals("&lang=en", BaseService.getLanguage(context, EVENT));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void postedLeadIsStoredAndListed() {
        storeUser(USER, "tok", EVENT);
        Recorder posted = call(x -> LeadsService.getPostRequest(context, x, EVENT, "1021", "met at stand", "4", null));
        // The listener receives the posted lead's note text, with code 29.
        assertEquals(singletonList("met at stand"), posted.responses);
        assertEquals(singletonList(29), posted.codes);
        assertEquals(singletonList("1021|4|met at stand"), rows("SELECT attendee_id, rate, note FROM leads WHERE event_id = ?", EVENT));

        // Emptying the table shows that the listing GET alone brings the row back.
        exec("DELETE FROM leads");
        Recorder listed = call(x -> LeadsService.getRequest(context, EVENT, x));
        List<Lead> leads = (List<Lead>) listed.responses.get(0);
        assertEquals("1021", leads.get(0).getAttendee_id());
        assertEquals(singletonList("1021|4|met at stand"), rows("SELECT attendee_id, rate, note FROM leads WHERE event_id = ?", EVENT));

        // LeadsService.getRequest takes the listener last, unlike most other builders.
        failWithoutListener(LeadsService.getRequest(context, "999", null));
    }

    @Test
    public void mapsAreStored() {
        Recorder r = call(x -> MapsService.getRequest(context, x, EVENT));
        assertEquals(singletonList(8), r.codes);
        assertEquals(singletonList("1071|Ground floor"), rows("SELECT id, name FROM maps"));
    }

    @Test
    public void sessionsAndMeetingsAreStoredWithTheirDayNumbers() {
        Recorder s = call(x -> SessionsService.getRequest(context, x, EVENT));
        assertEquals(singletonList(13), s.codes);
        assertEquals(asList("1011", "1012", "1013"), rows("SELECT id FROM sessions WHERE event_id = ? ORDER BY id", EVENT));
        Map<String, String> days = new HashMap<>();
        days.put("2027-03-10", "1");
        days.put("2027-03-11", "2");
        // Each distinct session date maps to its day number, counted from 1 in date order.
        assertEquals(days, new DatabaseHandler(context).getHashDaysbyEventId(EVENT));

        // Meetings take the user as an argument rather than reading it from the database; their
        // day column follows the same numbering as sessions.
        Recorder m = call(x -> MeetingsService.getRequest(context, x, EVENT, new User(USER, "tok", EVENT)));
        assertEquals(singletonList(30), m.codes);
        assertEquals(asList("1101|1", "1102|2"), rows("SELECT id, day FROM meetings WHERE event_id = ? ORDER BY id", EVENT));
    }

    @Test
    public void menuIsFetchedFromTheGivenUrlStoredAndItsTabsLandInTheSameRow() {
        String url = "https://api.host.example/api/v1/apps/21/menu/101";
        // The builder appends ?lang= and the JVM's default language to the URL it is given.
        assertEquals(url + "?lang=" + Locale.getDefault().getLanguage(), MenuService.getRequest(context, null, url, EVENT).getUrl());
        Recorder r = call(x -> MenuService.getRequest(context, x, url, EVENT));
        assertTrue(r.responses.get(0) instanceof Menu);
        assertEquals(9, (int) r.codes.get(0));
        // The menu answer comes first with code 9. The tabs request it starts answers the same
        // recorder later with code 56, so the test waits for a second answer.
        waitFor(() -> r.answers() > 1);
        assertEquals(asList(9, 56), r.codes);
        String row = rows("SELECT menu, tabs FROM menu WHERE event_id = ?", EVENT).get(0);
        assertTrue(row, row.contains("Event 101") && row.contains("\"1081\"") && row.contains("\"1082\""));

        // A URL whose reply is not a menu ends in exactly one error.
        Recorder notAMenu = call(x -> MenuService.getRequest(context, x, "https://api.host.example/api/v1/events/101/rooms", EVENT));
        assertEquals(1, notAMenu.errors.size());
    }

    @Test
    public void roomsAreStored() {
        Recorder r = call(x -> RoomService.getRequest(context, x, EVENT));
        assertEquals(singletonList(12), r.codes);
        assertEquals(asList("1051|Hall A", "1052|Room 2"), rows("SELECT id, name FROM rooms WHERE event_id = ? ORDER BY id", EVENT));
    }

    @Test
    public void cachedRequestIsDueOnlyAfterTheRefreshPeriod() {
        // The first call is due and stamps the time, so an immediate second call returns null.
        assertNotNull(RoomService.getCachedRequest(context, null, EVENT));
        assertNull(RoomService.getCachedRequest(context, null, EVENT));
        String age = "UPDATE cache SET timestamp = ? WHERE table_name = 'C_ROOMS' AND event_id = ?";
        // With the stamp set to now minus REFRESH_PERIOD plus 60000, the entry is a minute short
        // of the period and still fresh. Minus 60000 makes it a minute past the period, so the
        // request is due again.
        exec(age, System.currentTimeMillis() - ORMCache.REFRESH_PERIOD + 60000, EVENT);
        assertNull(RoomService.getCachedRequest(context, null, EVENT));
        exec(age, System.currentTimeMillis() - ORMCache.REFRESH_PERIOD - 60000, EVENT);
        assertNotNull(RoomService.getCachedRequest(context, null, EVENT));
    }

    @Test
    public void shareUrlsAreStoredUnderTheirOwnKeys() {
        String id = "42";
        // Each share kind stores its row under the key type_id, so the same id 42 yields four
        // separate rows.
        call(x -> ShareService.getShareAttendeeRequest(context, x, EVENT, id));
        call(x -> ShareService.getShareSpeakerRequest(context, x, EVENT, id));
        call(x -> ShareService.getShareSponsorRequest(context, x, EVENT, id));
        Recorder r = call(x -> ShareService.getShareSessionRequest(context, x, EVENT, id));
        String base = "http://127.0.0.1:" + server.port() + "/share/101/";
        assertEquals(singletonList(base + "sessions/42"), r.responses);
        assertEquals(asList("attendee_42|attendee|42|" + base + "attendees/42",
                "session_42|session|42|" + base + "sessions/42",
                "speaker_42|speaker|42|" + base + "speakers/42",
                "sponsor_42|sponsor|42|" + base + "sponsors/42"),
                rows("SELECT key, type, id, url FROM share ORDER BY key"));

        Recorder speaker = call(x -> ShareService.getShareSpeakerRequest(context, x, "999", id));
        Recorder sponsor = call(x -> ShareService.getShareSponsorRequest(context, x, "999", id));
        // For event 999 the speaker and sponsor share requests each report exactly one error.
        assertEquals(asList(1, 1), asList(speaker.errors.size(), sponsor.errors.size()));
    }

    @Test
    public void sponsorsAndCategoriesAreStored() {
        Recorder r = call(x -> SponsorService.getRequest(context, x, EVENT));
        Recorder c = call(x -> SponsorService.getSponsorCategoriesRequest(context, x, EVENT));
        // Sponsors answer with code 2 and categories with 36; each sponsor row keeps its category
        // id.
        assertEquals(asList(2, 36), asList(r.codes.get(0), c.codes.get(0)));
        assertEquals(asList("1031|1041", "1032|1042"), rows("SELECT id, category_id FROM sponsors WHERE event_id = ? ORDER BY id", EVENT));
        assertEquals(asList("1041|Gold", "1042|Silver"), rows("SELECT id, name FROM sponsor_categories WHERE event_id = ? ORDER BY id", EVENT));
    }

    @Test
    public void streamsAreStored() {
        Recorder r = call(x -> StreamService.getRequest(context, x, EVENT));
        assertEquals(singletonList(15), r.codes);
        assertEquals(singletonList("1061|https://video.example/101/main"), rows("SELECT id, url FROM streams WHERE event_id = ?", EVENT));
    }

    @Test
    public void surveyFlagsAreStoredAndPagesCarryTheUser() {
        storeUser(USER, "tok", EVENT);
        Recorder r = call(x -> SurveysService.getEventSessionSurveysRequest(context, x, EVENT, true));
        Recorder sp = call(x -> SurveysService.getEventSessionSurveysRequest(context, x, EVENT, false));
        // The boolean chooses session or speaker surveys; the two flags are stored as 1 and 0 in
        // the event's config row.
        assertEquals(asList(true, false), asList(r.responses.get(0), sp.responses.get(0)));
        assertEquals(singletonList("1|0"), rows("SELECT sessions_surveys, speakers_surveys FROM config WHERE event_id = ?", EVENT));

        Recorder pages = new Recorder();
        // These page builders return null and hand the page URL to the listener at once, with
        // codes 24 and 20 and the user's token and id as query parameters.
        assertNull(SurveysService.getEventSessionSurveysRequest(context, pages, EVENT, "1011", "3"));
        assertNull(SurveysService.getEventSpeakerSurveysRequest(context, pages, EVENT, "1021", "4"));
        String base = "https://events.example/api/v1/events/101/";
        assertEquals(asList(base + "sessions/1011/webview_session_survey/3?user_token=tok&user_id=7",
                base + "speakers/1021/webview_speaker_survey/4?user_token=tok&user_id=7"), pages.responses);
        assertEquals(asList(24, 20), pages.codes);
        // Only the post-event survey URL also carries &lang= taken from the default locale.
        assertEquals(base + "webview_post_event_survey/5?user_token=tok&user_id=7&lang=" + Locale.getDefault().getLanguage(),
                SurveysService.getPostEventSurveysWeb(context, EVENT, "5"));
    }
}
