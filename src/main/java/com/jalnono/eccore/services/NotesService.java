/*
 * Builds Volley string requests that create or edit a note for the stored user, and handles the
 * reply the same way for both. On a successful reply the note is parsed with Gson, saved through
 * ORMNotes in state "0" and then handed to the listener with a request code that tells the two
 * methods apart. noteRequest does the work for both public builders: it sends the note, resource
 * type and resource id as form parameters, and Utils.getHeaders supplies the headers for the
 * captured user. Parse, store and network failures all reach the listener's onError as a string,
 * and are dropped when the listener is null.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMNotes;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Note;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the requests that send a user's note. On success the note the server answers is stored
 * as sent (state "0", with its id), so a later sync does not repeat it.
 */
public class NotesService extends BaseService {

    /**
     * The single %s is the user id; the PUT builder appends "/%s" so the note's server id follows
     * it.
     */
    private static final String NOTES_URL = "https://events.example/api/v1/users/%s/notes";

    /**
     * POST a new note. Returns null (after the registration alert, when back is given) if no user
     * with an id and a token is stored.
     */
    public static CustomStringRequestContext getPostRequest(Context context, VolleyResponseListener listener, String note, String resourceType, String resourceId, IUserRegistrationBack back) {
        User user = new DatabaseHandler(context).getUser();
        // The user id is needed to fill the URL path, so a missing user or id stops the build
        // here.
        if (user == null || user.getId() == null || user.getUser_token() == null) {
            if (back != null) {
                showAlertUserLogged(context.getString(R.string.user_registration_required), back, context);
            }
            return null;
        }
        // A created note reaches the listener with code 54.
        return noteRequest(context, listener, Request.Method.POST, String.format(NOTES_URL, user.getId()), user, note, resourceType, resourceId, 54);
    }

    /** PUT an edited note under its server id. */
    public static CustomStringRequestContext getPut3Request(Context context, VolleyResponseListener listener, String note, String resourceType, String resourceId, String id) {
        User user = new DatabaseHandler(context).getUser();
        // There is no user check here: with no stored user or id the user segment of the path is
        // empty, and the user is passed on to noteRequest as it was read. Edits reach the listener
        // with code 55.
        String url = String.format(NOTES_URL + "/%s", user != null && user.getId() != null ? user.getId() : "", id);
        return noteRequest(context, listener, Request.Method.PUT, url, user, note, resourceType, resourceId, 55);
    }

    /**
     * code is passed straight to listener.onResponse, so callers can tell a POST answer (54) from
     * a PUT answer (55).
     */
    private static CustomStringRequestContext noteRequest(final Context context, final VolleyResponseListener listener, int method, String url, final User user, String note, String resourceType, String resourceId, final int code) {
        CustomStringRequestContext request = new CustomStringRequestContext(context, method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The reply must be a single Note object; a reply that is not valid
                            // JSON throws and ends in onError.
                            Note sent = new Gson().fromJson(response, Note.class);
                            // The note is stored before the listener is told, so a listener that
                            // reads the notes table already finds the row.
                            ORMNotes.getInstance(context).insertNote(sent, "0");
                            if (listener != null) {
                                listener.onResponse(sent, code);
                            }
                        } catch (Exception ex) {
                            // Any failure in parsing or storing goes here, so the listener never
                            // gets onResponse for a note that was not saved.
                            if (listener != null) {
                                listener.onError(ex.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onError(error.toString());
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built on each send from the user captured when the request was
                // built, not reread from the database.
                return Utils.getHeaders(user, context);
            }
        };
        // Values go into the map exactly as given; HashMap also accepts a null note or resource.
        HashMap<String, String> params = new HashMap<>();
        params.put("note", note);
        params.put("resource_type", resourceType);
        params.put("resource_id", resourceId);
        request.setParams(params);
        return request;
    }
}
