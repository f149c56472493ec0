/*
 * Builds a Volley GET request for an event's rooms. When the server answers, the request parses
 * the JSON array into Room objects, stores them for the event through ORMRooms and passes the list
 * to the caller's listener. getCachedRequest wraps getRequest with a refresh check against
 * ORMCache under the table key "C_ROOMS" and the event id. Callers therefore get either a ready
 * request or null when no refresh is due. Building a request does not send it; the caller must add
 * it to a queue.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMRooms;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Room;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomService extends BaseService {
    public static CustomJsonArrayRequestContext getCachedRequest(
            final Context mContext,
            final VolleyResponseListener responseListener,
            final String eventId

    ) {
        // Returns null when ORMCache reports no refresh is due for this event, so callers must
        // check for null before queuing.
        if(ORMCache.getInstance(mContext).doRefreshTable("C_ROOMS", eventId)) {
            CustomJsonArrayRequestContext request = getRequest(mContext, responseListener, eventId);
            // The refresh time is written as soon as the request is built, before it is sent. A
            // second call within the refresh window returns null, whatever happens to this
            // request.
            ORMCache.getInstance(mContext).inserTimestampActual("C_ROOMS", eventId);
            return request;
        } else return null;
    }

    public static CustomJsonArrayRequestContext getRequest(
            final Context mContext,
            final VolleyResponseListener responseListener,
            final String eventId

    ) {
            // Empty JSON body; the event id travels only in the URL path.
            JSONObject params = new JSONObject();
            String endPoint = "https://events.example/api/v1/events/%s/rooms";
            String url = String.format(endPoint, eventId);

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
                                ArrayList<Room> roomList;
                                Gson gson = new Gson();
                                Type auxType = new TypeToken<List<Room>>() {
                                }.getType();
                                // Gson reads the array through a List<Room> type token. A
                                // malformed element throws and lands in the catch below, so the
                                // store and success calls are skipped.
                                roomList = gson.fromJson(response.toString(), auxType);
                                // The store call runs before the listener is notified.
                                ORMRooms.getInstance(mContext).insertRoomsList(roomList, eventId);
                                if (responseListener != null) {
                                    // The listener receives the list with code 12; the other
                                    // services in this package pass their results with different
                                    // codes.
                                    responseListener.onResponse(roomList, 12);
                                }
                            } catch (Exception ex) {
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
            );

            // High priority lets Volley dispatch this ahead of normal-priority requests in the
            // same queue.
            request.setPriority(Request.Priority.HIGH);

        return request;
    }
}
