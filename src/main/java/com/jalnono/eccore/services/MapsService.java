/*
 * Builds a high-priority Volley GET for the maps of one event. The JSON array is parsed with Gson
 * into Maps objects, stored through ORMmaps, and then given to the listener with code 8. The
 * request is returned unqueued.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.database.ORMmaps;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsService
{
    /**
     * Request Maps for a specific event
     *
     * @param context          Context
     * @param responseListener Service ResponseListener
     * @param eventId          The id of the event
     * @return  customjsonarrayrequestcontext
     */
    public static CustomJsonArrayRequestContext getRequest(final Context context, final VolleyResponseListener responseListener, final String eventId) {


        // An empty JSONObject, passed as the request body.
        JSONObject params = new JSONObject();

        String url = String.format("https://api.host.example/api/v1/events/%s/maps", eventId);

        CustomJsonArrayRequestContext jsObjRequest = new CustomJsonArrayRequestContext(context, Request.Method.GET, url, params,
                responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                // responseListener must be non-null: it is used without a check in both the
                // success and the error callbacks.
                try {
                    Gson mGson = new Gson();
                    Type listType = new TypeToken<List<Maps>>() {}.getType();

                    ArrayList<Maps> mPois = mGson.fromJson(response.toString(), listType);

                    // Only the list is passed to storage; the event id is used only in the URL.
                    ORMmaps.getInstance(context).insertMapsList(mPois);

                    responseListener.onResponse(mPois,8);

                } catch (Exception e) {
                    // Any exception from parsing or storing is printed to standard output and
                    // forwarded to onError.
                    System.out.println(e.toString());
                    responseListener.onError(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                responseListener.onError(error.toString());
            }
        });

        // HIGH priority makes Volley dispatch this request ahead of queued requests with a lower
        // priority.
        jsObjRequest.setPriority(Request.Priority.HIGH);

        return jsObjRequest;
    }

}
