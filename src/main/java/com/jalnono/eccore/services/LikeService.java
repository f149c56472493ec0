/*
 * Builds Volley requests that keep the user's likes of attendees, speakers, exhibitors, sponsors
 * and sessions in step between the local database and the server, under users/{user id}/{path}. A
 * single like or unlike goes through likeRequest and reports the liked id back. Batch syncs and
 * downloads go through listRequest, which applies a per-kind DatabaseHandler action to each id
 * once the server answers. The download builders check ORMCache first and stamp it, returning null
 * whenever the entry is not due. Every request reads the stored user when it is built and sends
 * headers from Utils.getHeaders for that user.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.interfaces.VolleyResponseListenerLike;
import com.jalnono.eccore.model.LikeAttendees;
import com.jalnono.eccore.model.LikePonents;
import com.jalnono.eccore.model.LikePostSession;
import com.jalnono.eccore.model.LikeSponsor;
import com.jalnono.eccore.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the requests for the user's likes: one like or unlike, the sync of pending likes, and
 * the download of the liked ids. Nothing is queued here.
 */
public class LikeService extends BaseService {

    /**
     * Filled with the user id first and the path second; for example, user "7" and path
     * "like_speaker" give users/7/like_speaker under the API base.
     */
    private static final String USER_URL = "https://events.example/api/v1/users/%s/%s";

    /**
     * POST one like with the event code. Returns null (after the registration alert, when back is
     * given) if no user with an id and a token is stored.
     */
    public static CustomJsonArrayRequestContext getPostLikeRequest(String eventCode, Context context, VolleyResponseListenerLike listenerLike, String id, String urlFormat, int requestCode, IUserRegistrationBack back) {
        // The user is read fresh from the database on every call, so a login or logout takes
        // effect for the next request built.
        User user = new DatabaseHandler(context).getUser();
        // A stored user needs both an id and a token; if either is missing the caller gets null
        // and has nothing to queue.
        if (user == null || user.getId() == null || user.getUser_token() == null) {
            if (back != null) {
                // Without back the method just returns null and shows no alert.
                showAlertUserLogged(context.getString(R.string.user_registration_required), back, context);
            }
            return null;
        }
        JSONObject body = new JSONObject();
        try {
            // The like body carries only the event code; the liked id travels in the URL.
            body.put("event_code", eventCode);
        } catch (JSONException ignore) {
        }
        // urlFormat must take two %s, the user id first and the liked id second. id is also handed
        // on so the callback can report which object the reply is for.
        return likeRequest(context, listenerLike, Request.Method.POST, String.format(urlFormat, user.getId(), id), body, user, requestCode, id);
    }

    /** DELETE one like. */
    public static CustomJsonArrayRequestContext getDeleteLikeRequest(Context context, VolleyResponseListenerLike listenerLike, String id, String urlFormat, int requestCode) {
        User user = new DatabaseHandler(context).getUser();
        // Unlike the POST, this makes no user check. With no stored user, the URL's user segment
        // is empty and the headers are built from a null user. A DELETE sends no body.
        return likeRequest(context, listenerLike, Request.Method.DELETE, String.format(urlFormat, user != null ? user.getId() : "", id), null, user, requestCode, id);
    }

    /**
     * Shared builder for single like requests: it wraps the two listener calls and the header
     * override around one CustomJsonArrayRequestContext.
     */
    private static CustomJsonArrayRequestContext likeRequest(final Context context, final VolleyResponseListenerLike listenerLike, int method, String url, JSONObject body, final User user, final int requestCode, final String id) {
        return new CustomJsonArrayRequestContext(context, method, url, body, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (listenerLike != null) {
                            // The id captured at build time comes back as kind, so one listener
                            // can tell several like replies apart.
                            listenerLike.onResponse(response, requestCode, id);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listenerLike != null) {
                            // Only the error's text reaches the caller; requestCode and id are not
                            // passed on failure.
                            listenerLike.onError(error.toString());
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls getHeaders when it sends the request; this uses the user read when
                // the request was built, not a fresh one.
                return Utils.getHeaders(user, context);
            }
        };
    }

    //region Sync: on success added rows become "0", deleted rows are removed
    public static CustomJsonArrayRequestContext getPostAddSincroAttendeesRequest(Context context, VolleyResponseListener listener, ArrayList<LikeAttendees> list) {
        // Codes 40 to 47 come in add/delete pairs, in this order: attendees, speakers, sponsors,
        // sessions. Example: ids "3" and "9" posted to follow_user set each row to "0" through
        // updateAttendeeLike.
        return listRequest(context, listener, "follow_user", list.stream().map(LikeAttendees::getId).collect(Collectors.toList()), null, 40, (db, id) -> db.updateAttendeeLike(id, "0"));
    }

    public static CustomJsonArrayRequestContext getPostDeleteSincroAttendeesRequest(Context context, VolleyResponseListener listener, ArrayList<LikeAttendees> list) {
        // Delete paths end in /delete and are POSTs too, because ids are given; on success the
        // local rows are removed, for example deleteAttendeeLike("3").
        return listRequest(context, listener, "follow_user/delete", list.stream().map(LikeAttendees::getId).collect(Collectors.toList()), null, 41, (db, id) -> db.deleteAttendeeLike(id));
    }

    public static CustomJsonArrayRequestContext getPostAddSincroPonentsRequest(Context context, VolleyResponseListener listener, ArrayList<LikePonents> list, String eventCode) {
        // Speaker, sponsor and session syncs pass the event code, so their body is {"ids": [...],
        // "event_code": code}.
        return listRequest(context, listener, "like_speaker", list.stream().map(LikePonents::getId).collect(Collectors.toList()), eventCode, 42, (db, id) -> db.updatePonentLike(id, "0"));
    }

    public static CustomJsonArrayRequestContext getPostDeleteSincroPonentsRequest(Context context, VolleyResponseListener listener, ArrayList<LikePonents> list, String eventCode) {
        return listRequest(context, listener, "like_speaker/delete", list.stream().map(LikePonents::getId).collect(Collectors.toList()), eventCode, 43, (db, id) -> db.deletePonentsLike(id));
    }

    public static CustomJsonArrayRequestContext getPostAddSincroSponsorsRequest(Context context, VolleyResponseListener listener, ArrayList<LikeSponsor> list, String eventCode) {
        return listRequest(context, listener, "like_sponsor", list.stream().map(LikeSponsor::getId).collect(Collectors.toList()), eventCode, 44, (db, id) -> db.updateSponsorLike(id, "0"));
    }

    public static CustomJsonArrayRequestContext getPostDeleteSincroSponsorsRequest(Context context, VolleyResponseListener listener, ArrayList<LikeSponsor> list, String eventCode) {
        return listRequest(context, listener, "like_sponsor/delete", list.stream().map(LikeSponsor::getId).collect(Collectors.toList()), eventCode, 45, (db, id) -> db.deleteSponsorLike(id));
    }

    public static CustomJsonArrayRequestContext getPostAddSincroSessionsRequest(Context context, VolleyResponseListener listener, ArrayList<LikePostSession> list, String eventCode) {
        return listRequest(context, listener, "like_session", list.stream().map(LikePostSession::getId).collect(Collectors.toList()), eventCode, 46, (db, id) -> db.updateSessionLike(id, "0"));
    }

    public static CustomJsonArrayRequestContext getPostDeleteSincroSessionsRequest(Context context, VolleyResponseListener listener, ArrayList<LikePostSession> list, String eventCode) {
        // An empty list still posts, with "ids": []; a null list throws in the stream before any
        // request is built.
        return listRequest(context, listener, "like_session/delete", list.stream().map(LikePostSession::getId).collect(Collectors.toList()), eventCode, 47, (db, id) -> db.deleteSessionLike(id));
    }
    //endregion

    //region Liked ids from the server: ids not stored yet are added with state "0"
    public static CustomJsonArrayRequestContext getCachedSessionsRequest(Context context, VolleyResponseListener listener, String eventCode) {
        // Each download passes its ORMCache entry name, its server path, the local table, and a
        // code from 48 to 52; the cache entry is checked per event code.
        return cachedRequest(context, listener, eventCode, "C_LIKE_SESSIONS", "like_session", DatabaseHandler.TABLE_LIKE_SESSIONS, 48);
    }

    public static CustomJsonArrayRequestContext getCachedAttendeesRequest(Context context, VolleyResponseListener listener, String eventCode) {
        return cachedRequest(context, listener, eventCode, "C_LIKE_ATTENDEES", "follow_user", DatabaseHandler.TABLE_LIKE_ATTENDEES, 49);
    }

    public static CustomJsonArrayRequestContext getCachedSpeakersRequest(Context context, VolleyResponseListener listener, String eventCode) {
        return cachedRequest(context, listener, eventCode, "C_LIKE_SPEAKERS", "like_speaker", DatabaseHandler.TABLE_LIKE_PONENTS, 50);
    }

    /** Exhibitors are liked on the speakers path, so their ids are read from like_speaker. */
    public static CustomJsonArrayRequestContext getCachedExhibitorsRequest(Context context, VolleyResponseListener listener, String eventCode) {
        // The speaker likes returned by the GET are inserted into the exhibitors table.
        return cachedRequest(context, listener, eventCode, "C_LIKE_EXHIBITORS", "like_speaker", DatabaseHandler.TABLE_LIKE_EXHIBITORS, 51);
    }

    public static CustomJsonArrayRequestContext getCachedSponsorsRequest(Context context, VolleyResponseListener listener, String eventCode) {
        return cachedRequest(context, listener, eventCode, "C_LIKE_SPONSORS", "like_sponsor", DatabaseHandler.TABLE_LIKE_SPONSORS, 52);
    }

    /** The sponsors GET without the cache check; never null. */
    public static CustomJsonArrayRequestContext getSponsorsLikeRequest(Context context, VolleyResponseListener listener, String eventCode) {
        // It shares code 52 with getCachedSponsorsRequest, so a listener cannot tell the two
        // replies apart by code. It also skips the user check, which leaves an empty user segment
        // when no user is stored.
        return listRequest(context, listener, "like_sponsor", null, null, 52, (db, id) -> db.insertLikeIfAbsent(DatabaseHandler.TABLE_LIKE_SPONSORS, id));
    }
    //endregion

    /** Null unless a user with an id and a token is stored and the cache entry is due; stamps it. */
    private static CustomJsonArrayRequestContext cachedRequest(Context context, VolleyResponseListener listener, String eventCode, String cacheName, String path, final String table, int code) {
        User user = new DatabaseHandler(context).getUser();
        // Short-circuit evaluation means the refresh check runs only when a full user is stored,
        // so no cache lookup happens without one.
        if (user == null || user.getId() == null || user.getUser_token() == null
                || !ORMCache.getInstance(context).doRefreshTable(cacheName, eventCode)) {
            return null;
        }
        // The timestamp is written when the request is built, before any reply, so a request that
        // fails or is never queued still counts as this refresh.
        ORMCache.getInstance(context).inserTimestampActual(cacheName, eventCode);
        // The lambda captures table; each id in the reply is inserted there unless it is already
        // stored.
        return listRequest(context, listener, path, null, null, code, (db, id) -> db.insertLikeIfAbsent(table, id));
    }

    /**
     * Request to users/{user}/{path}. With ids it POSTs {"ids": ids, "event_code": eventCode} and
     * on success applies store to each sent id; with null ids it GETs the list and applies store
     * to each returned id. Then the listener gets the reply.
     */
    private static CustomJsonArrayRequestContext listRequest(final Context context, final VolleyResponseListener listener, String path, final List<String> ids, String eventCode, final int code, final BiConsumer<DatabaseHandler, String> store) {
        final User user = new DatabaseHandler(context).getUser();
        // A missing user or user id is not rejected here; the URL's user segment is simply empty.
        String url = String.format(USER_URL, user != null && user.getId() != null ? user.getId() : "", path);
        JSONObject body = null;
        // A null ids list means a GET with no body; any list, even an empty one, means a POST.
        if (ids != null) {
            body = new JSONObject();
            try {
                // A null event code (attendees) leaves the field out.
                body.put("ids", new JSONArray(ids)).put("event_code", eventCode);
            } catch (JSONException ignore) {
            }
        }
        return new CustomJsonArrayRequestContext(context, ids != null ? Request.Method.POST : Request.Method.GET, url, body, listener,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // On a POST the sent ids are applied, not the reply, so store runs
                            // even when the server echoes nothing back.
                            List<String> stored = ids;
                            if (stored == null) {
                                stored = new ArrayList<>();
                                for (int i = 0; i < response.length(); i++) {
                                    // All ids are parsed before any is stored, so an element
                                    // without an "id" throws JSONException, lands in the catch,
                                    // and stores nothing.
                                    stored.add(response.getJSONObject(i).getString("id"));
                                }
                            }
                            // One handler serves the whole batch; if a store action throws midway,
                            // the ids before it stay applied.
                            DatabaseHandler db = new DatabaseHandler(context);
                            for (String id : stored) {
                                store.accept(db, id);
                            }
                            if (listener != null) {
                                // The listener gets the raw reply array only after the database
                                // has been updated.
                                listener.onResponse(response, code);
                            }
                        } catch (Exception ex) {
                            // Reached for parse or store failures and also for an exception thrown
                            // by listener.onResponse itself, so a listener can get both calls for
                            // one reply.
                            if (listener != null) {
                                listener.onError(ex.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            // Network and HTTP failures skip store, so no local row changes.
                            listener.onError(error.toString());
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Same header rule as the single like requests: the user captured at build time,
                // which may be null.
                return Utils.getHeaders(user, context);
            }
        };
    }
}
