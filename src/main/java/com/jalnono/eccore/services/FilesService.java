/*
 * Builds a Volley GET that fetches the files attached to one sponsor, speaker, session or
 * exhibitor of an event, with the URL path chosen by resourceType. The JSON array is parsed with
 * Gson into Files objects and stored through ORMMedia together with the resource id, the resource
 * type and the event id, and then the listener receives the list with code 25. The logged-in user
 * is read from ORMUser once, at build time, and supplies both the user_id field and the headers.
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
import com.jalnono.eccore.database.ORMMedia;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Files;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilesService extends BaseService {

    /**
     * Request Files of a specific resource
     *
     * @param context          Context
     * @param responseListener Service ResponseListener
     * @param eventId          The id of the event
     * @param resourceId       The id of the resource
     * @param resourceType     The type of the resource (0 sponsor, 1 speaker, 2 session, 3 exhibitor)
     * @return customStringRequestContext
     */
    public static CustomStringRequestContext getRequest(final Context context, final VolleyResponseListener responseListener,final String eventId, final String resourceId, final int resourceType) {
        // A resourceType outside 0 to 3 matches none of the checks below, so the request is built
        // with this initial value as its url.
        String url = "";
        if (resourceType == 0) {

            url = String.format("https://api.host.example/api/v1/events/%s/sponsors/%s/files", eventId, resourceId);
        }
        if (resourceType == 1) {

            url = String.format("https://api.host.example/api/v1/events/%s/speakers/%s/files", eventId, resourceId);
        }
        if (resourceType == 2) {
            url = String.format("https://api.host.example/api/v1/events/%s/sessions/%s/files", eventId, resourceId);
        }
        if (resourceType == 3) {

            url = String.format("https://api.host.example/api/v1/events/%s/exhibitors/%s/files", eventId, resourceId);
        }
        final User user = ORMUser.getInstance(context).getUser();

        // Only user_id goes into fields, and only when both id and token are present; the token
        // itself is sent only through the headers.
        HashMap<String, String> fields = new HashMap<String, String>();

        if (user != null && user.getId() != null && user.getUser_token() != null) {
            String user_id = user.getId();
            fields.put("user_id", user_id);
        }

        CustomStringRequestContext jsObjRequest = new CustomStringRequestContext(context, Request.Method.GET, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // responseListener must be non-null when a response arrives, because both the
                // success call and the error call in this block use it without a check.
                try {
                    Gson mGson = new Gson();
                    Type listType = new TypeToken <List<Files>>(){}.getType();
                    ArrayList<Files> files = mGson.fromJson(response.toString(), listType);
                    // Stored under resourceId, resourceType and eventId before the listener runs,
                    // so the listener can already read the files back from storage.
                    ORMMedia.getInstance(context).insertMediaList(files, resourceId, resourceType, eventId);
                    responseListener.onResponse(files,25);
                } catch (Exception e) {
                    responseListener.onError(e.toString());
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

                // Headers come from the user captured at build time, which may be null if nobody
                // was logged in.
                return Utils.getHeaders(user,context);
            }
        };

        jsObjRequest.setParams(fields);

        return jsObjRequest;
    }

}
