/*
 * Builds the GET request that fetches an event's sessions, with the stored user's id as a
 * parameter and headers from Utils.getHeaders. The response is parsed into Session objects,
 * written through DatabaseHandler for the event and passed to the listener with code 13.
 * getCachedRequest gates getRequest on ORMCache under "C_SESSIONS". It returns null when no
 * refresh is due and stamps the cache time whenever it builds a request. The user is read once at
 * build time, and that same object feeds both the parameters and the headers.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Session;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SessionsService extends BaseService {

    public static CustomJsonArrayRequestContext getCachedRequest(
            final Context mContext,
            final VolleyResponseListener responseListener,
            final String mEventId
    ) {
        // A null result means the cached sessions are still current. The timestamp below is stored
        // when the request is built, not after a successful response.
        if (ORMCache.getInstance(mContext).doRefreshTable("C_SESSIONS", mEventId)) {
            CustomJsonArrayRequestContext req = getRequest(mContext, responseListener, mEventId);
            ORMCache.getInstance(mContext).inserTimestampActual("C_SESSIONS", mEventId);
            return req;
        } else
            return null;
    }

    public static CustomJsonArrayRequestContext getRequest(
            final Context mContext,
            final VolleyResponseListener responseListener,
            final String mEventId
    ) {

        // Parameters are attached later through setParams, and the JSON body given to the
        // constructor is null.
        HashMap<String, String> params = new HashMap<>();
        String endPoint = "https://events.example/api/v1/events/%s/sessions";

        String url = String.format(endPoint, mEventId);
        // This may be null when no user is stored; the parameter step and the header override
        // below both use this same captured value.
        final User user = ORMUser.getInstance(mContext).getUser();

        try {
            // If user is null, getId() throws a NullPointerException, which is swallowed, so the
            // request is built without a user_id parameter.
            params.put("user_id", user.getId());
        } catch (Exception ignore) {
        }

        CustomJsonArrayRequestContext request = new CustomJsonArrayRequestContext(
                mContext,
                Request.Method.GET,
                url,
                null,
                responseListener,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            ArrayList<Session> sessionList;
                            Gson gson = new Gson();
                            Type auxType = new com.google.gson.reflect.TypeToken<List<Session>>() {
                            }.getType();
                            sessionList = gson.fromJson(response.toString(), auxType);
                            // A new DatabaseHandler is created for each response, and the list is
                            // stored under the event id before the listener is notified.
                            DatabaseHandler databaseHandler = new DatabaseHandler(mContext);
                            databaseHandler.insertSessionList(sessionList, mEventId);
                            if (responseListener != null) {
                                responseListener.onResponse(sessionList, 13);
                            }
                        } catch (Exception ex) {
                            // Parse or storage failures are printed to standard output and then
                            // passed to the listener as the exception's text.
                            System.out.println(ex.toString());
                            if (responseListener != null) {
                                responseListener.onError(ex.toString());
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (responseListener != null)
                            responseListener.onError(error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are computed when Volley asks for them, from the user object captured
                // when the request was built.
                return Utils.getHeaders(user, mContext);
            }
        };

        request.setParams(params);
        request.setPriority(Request.Priority.HIGH);

        return request;
    }
}
