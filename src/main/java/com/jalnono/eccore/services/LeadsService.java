/*
 * Builds two Volley requests for an event's leads, both tied to the logged-in user's id in the URL
 * path. getPostRequest sends an attendee id, a rate and a note for a user read from
 * DatabaseHandler, and returns null after an optional registration alert when nobody is logged in.
 * getRequest fetches the user's leads for a user read from ORMUser. In both, the response is
 * parsed as a JSON array of Lead, stored through ORMleads for the event, and reported with code
 * 29.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.R;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.database.ORMleads;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Lead;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeadsService extends BaseService {
    /**
     * To post leads
     *
     * @param context   Context
     * @param responseListener Service ResponseListener
     * @param eventId  id of the event
     * @param attendeeId id of the attendee
     * @param mNotes    note of the lead
     * @param mRate     rate of the lead
     * @param listener  callback for the registration alert
     * @return customstringrequestcontext, or null if no user is logged in
     */
    public static CustomStringRequestContext getPostRequest(final Context context, final VolleyResponseListener responseListener, final String eventId, final String attendeeId, final String mNotes, final String mRate, final IUserRegistrationBack listener) {

        // Kept in a final local because getParams reads the user again through it when the request
        // is sent.
        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(context);

        HashMap<String, String> params = new HashMap<String, String>();
        final User user = mDatabaseHandler.getUser();
        // A missing user, id or token stops the call early: the registration alert is shown only
        // if a callback was given, and null is returned in either case.
        if (user == null || user.getId() == null || user.getUser_token() == null) {
            if (listener != null) {
                showAlertUserLogged(context.getString(R.string.user_registration_required), listener, context);
            }
            return null;
        }

        String url = String.format("https://api.host.example/api/v1/events/%s/leads/%s", eventId, user.getId());
        String user_id = user.getId();
        params.put("user_id", user_id);

        CustomStringRequestContext jsObjRequest = new CustomStringRequestContext(context, Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // This success path has no try/catch, so a parsing or storing exception is
                        // not passed to onError.
                        Gson mGson = new Gson();
                        Type listType = new TypeToken<List<Lead>>() {
                        }.getType();
                        ArrayList<Lead> leads = mGson.fromJson(response.toString(), listType);

                        ORMleads.getInstance(context).insertLeadsList(leads, eventId);
                        if (responseListener != null) {
                            // The listener receives the note text that was posted, not the parsed
                            // lead list.
                            responseListener.onResponse(mNotes, 29);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseListener != null) {

                    responseListener.onError(error.toString());
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The user is read again when Volley asks for the body; if it is no longer valid,
                // the body is empty and onError gets "USER ERROR", but the request itself is still
                // sent.
                Map<String, String> sendMap = new HashMap<String, String>();
                User user = mDatabaseHandler.getUser();
                if (user != null && user.getId() != null && user.getUser_token() != null) {
                    sendMap.put("attendee_id", attendeeId);
                    sendMap.put("rate", mRate);
                    sendMap.put("note", mNotes);
                } else {
                    if (responseListener != null) {
                        responseListener.onError("USER ERROR");
                    }
                }
                return sendMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Headers use the user captured at build time, not the one re-read in getParams.
                return Utils.getHeaders(user, context);
            }
        };

        // These params hold only user_id; attendee_id, rate and note come from getParams.
        jsObjRequest.setParams(params);

        return jsObjRequest;
    }

    /**
     * Request the leads of the logged user for an event
     *
     * @param context   Context
     * @param eventId   id of the event
     * @param responseListener Service ResponseListener
     * @return customjsonarrayrequetcontext
     */
    public static CustomJsonArrayRequestContext getRequest(final Context context, final String eventId, final VolleyResponseListener responseListener) {

        JSONObject params = new JSONObject();

        // Final and assigned in both branches so the id is fixed before the URL is formatted.
        final String id;

        User user = ORMUser.getInstance(context).getUser();
        if (user != null && user.getId() != null && user.getUser_token() != null) {
            id = user.getId();
        } else {
            id = "";
            // responseListener is used here without a null check, and the request is still built
            // and returned after this error.
            responseListener.onError("USER ERROR");
        }

        String url = String.format("https://api.host.example/api/v1/events/%s/leads/%s", eventId, id);

        final HashMap<String, String> fields = new HashMap<>();

        // Checks only that user is non-null, so user_id is put even when the id itself is null.
        if (user != null) {
            String user_id = user.getId();
            fields.put("user_id", user_id);
        }

        // params is an empty JSONObject, passed as the request body.
        CustomJsonArrayRequestContext jsObjRequest = new CustomJsonArrayRequestContext(context, Request.Method.GET, url, params,
                responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson mGson = new Gson();

                    Type listType = new TypeToken<List<Lead>>() {
                    }.getType();
                    ArrayList<Lead> mLead = mGson.fromJson(response.toString(), listType);

                    ORMleads.getInstance(context).insertLeadsList(mLead, eventId);

                    if(responseListener!=null) {
                        responseListener.onResponse(mLead,29);
                    }

                } catch (Exception e) {
                    System.out.println(e.toString());
                    if(responseListener!=null) {
                        responseListener.onError(e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(responseListener!=null) {
                    responseListener.onError(error.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                // Headers come from the build-time user, which may be null here.
                return Utils.getHeaders(user, context);
            }

        };

        jsObjRequest.setParams(fields);

        // HIGH priority makes Volley dispatch this request ahead of queued requests with a lower
        // priority.
        jsObjRequest.setPriority(Request.Priority.HIGH);

        return jsObjRequest;
    }

}
