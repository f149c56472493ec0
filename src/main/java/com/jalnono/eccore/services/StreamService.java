/*
 * Builds the GET request for an event's streams. The response is parsed into Stream objects,
 * stored through DatabaseHandler for the event and passed to the listener with code 15.
 * getCachedRequest returns a request only when ORMCache reports that the "C_STREAMS" table needs
 * refreshing for the event, and records the refresh time at that moment. Otherwise it returns null
 * and nothing is fetched.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Stream;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamService extends BaseService {
    public static CustomJsonArrayRequestContext getCachedRequest(
            final Context mContext,
            final VolleyResponseListener responseListener,
            final String eventId
    ) {

        // This is the same cache gate the rooms and sessions services use; only the table key
        // differs.
        if (ORMCache.getInstance(mContext).doRefreshTable("C_STREAMS", eventId)) {
            CustomJsonArrayRequestContext request = getRequest(mContext, responseListener, eventId);
            // The timestamp is stored when the request is built, so the next call within the
            // refresh window returns null even if this request has not run yet.
            ORMCache.getInstance(mContext).inserTimestampActual("C_STREAMS", eventId);
            return request;
        }
        return null;
    }

    public static CustomJsonArrayRequestContext getRequest(
            final Context mContext,
            final VolleyResponseListener responseListener,
            final String eventId
    ) {

        // Empty JSON body; the event id is carried only in the path.
        JSONObject params = new JSONObject();

        // The URL is built by string concatenation, so a null eventId becomes the text "null" in
        // the path.
        String url = "https://events.example/api/v1/events/" + eventId + "/streams";
        CustomJsonArrayRequestContext request = new CustomJsonArrayRequestContext(
                mContext,
                Request.Method.GET,
                url,
                params,
                responseListener,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            ArrayList<Stream> streamList;
                            Gson gson = new Gson();
                            Type auxType = new TypeToken<List<Stream>>() {
                            }.getType();
                            streamList = gson.fromJson(response.toString(), auxType);

                            // The handler is created inside the callback, so the database is
                            // touched only when a response arrives. The list is stored under the
                            // event id before the listener hears of it.
                            DatabaseHandler databaseHandler = new DatabaseHandler(mContext);
                            databaseHandler.insertStreamList(streamList, eventId);
                            if (responseListener != null) {
                                responseListener.onResponse(streamList, 15);
                            }
                        } catch (Exception ex) {
                            // Failures are printed to standard output and reach the listener as
                            // the exception's text; a null listener is skipped in both branches.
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
                        if (responseListener != null) {
                            responseListener.onError(error.toString());
                        }
                    }
                }
        );
        // High priority lets Volley dispatch this ahead of normal-priority requests in the same
        // queue.
        request.setPriority(Request.Priority.HIGH);
        return request;
    }
}
