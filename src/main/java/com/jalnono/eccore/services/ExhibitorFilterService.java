/*
 * Builds a Volley GET request for the exhibitor categories of one event and hands it back
 * unqueued, so the caller must add it to a request queue. On success the whole body is parsed with
 * Gson into a single ExhibitorFilter, stored through ORMExhibitor under the event id, and only
 * then passed to the listener with code 39. The user is read from ORMUser once, at build time, and
 * that same object feeds the query fields, the headers and the params.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.ORMExhibitor;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.ExhibitorFilter;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class ExhibitorFilterService extends BaseService
{

    public static CustomStringRequestContext getRequest(final Context context, final VolleyResponseListener responseListener,final String mEventId) {
        final String url = String.format("https://api.host.example/api/v1//events/%s/exhibitors_categories", mEventId);

        // Read once when the request is built, so a login or logout after this point is not seen
        // by the headers or params below.
        final User user = ORMUser.getInstance(context).getUser();

        HashMap<String, String> fields = new HashMap<String, String>();

        // user_id is added only when both id and token are present; with no usable user the map
        // stays empty.
        if (user != null && user.getId() != null && user.getUser_token() != null) {
            String user_id = user.getId();
            fields.put("user_id", user_id);
        }


        CustomStringRequestContext jsObjRequest = new CustomStringRequestContext(context, Request.Method.GET, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                Gson mGson = new Gson();

                // Only JsonSyntaxException is caught here, so any other exception thrown while
                // parsing or storing is not turned into an onError call.
                try {

                    ExhibitorFilter filter = mGson.fromJson(response, ExhibitorFilter.class);

                    // Storing comes before the callback, so when the listener runs the filter is
                    // already in the database for this event.
                    ORMExhibitor.getInstance(context).insertExhibitorFilterList(filter,mEventId);

                    if(responseListener!=null) {

                        responseListener.onResponse(filter,39);

                    }

                } catch (JsonSyntaxException e) {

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
            public Map<String, String> getHeaders() throws AuthFailureError {


                return Utils.getHeaders(user,context);
            }


            // Returns user_id and user_token when both are present, and an empty map otherwise.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> sendMap = new HashMap<String, String>();

                if (user != null && user.getId() != null && user.getUser_token() != null) {

                    String user_id = user.getId();
                    String user_token = user.getUser_token();

                    sendMap.put("user_id", user_id);
                    sendMap.put("user_token", user_token);
                }

                return sendMap;
            }
        };

        // fields carries only user_id; the token appears only in the map returned by getParams.
        jsObjRequest.setParams(fields);

        return jsObjRequest;
    }

}
