/*
 * Fetches the language list of an event and stores it through ORMLanguages; on success the
 * listener is not called at all. getCachedRequest puts an ORMCache freshness check for the
 * "C_LANGUAGES" table, keyed by event, in front of getLanguageRequest. It returns null when no
 * refresh is due.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMLanguages;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Languages;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LanguagesService
{

    /**
     * Callers must check for null: a request is returned only when ORMCache reports that the
     * "C_LANGUAGES" table for this event needs refreshing.
     */
    public static CustomStringRequestContext getCachedRequest(final Context context, final VolleyResponseListener mListener, final String eventId)
    {
        if (ORMCache.getInstance(context).doRefreshTable("C_LANGUAGES", eventId))
        {
            CustomStringRequestContext request = getLanguageRequest(context, mListener, eventId);
            // The timestamp is saved when the request is built, not when it succeeds, so a request
            // that fails or is never queued still counts as a refresh.
            ORMCache.getInstance(context).inserTimestampActual("C_LANGUAGES", eventId);
            return request;
        }
        return null;
    }

    /**
     * Request for Language data from the API
     * <p/>
     * responseListener is only notified on errors
     *
     * @return customstringrequestcontext
     */
    public static CustomStringRequestContext getLanguageRequest(final Context context, final VolleyResponseListener responseListener, final String eventId)
    {
        String url = String.format("https://api.host.example/api/v1/events/%s/languages", eventId);

        CustomStringRequestContext GetRequest = new CustomStringRequestContext(context, Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    Gson mGson = new Gson();
                    Type listType = new TypeToken<List<Languages>>(){}.getType();
                    ArrayList<Languages> languages = mGson.fromJson(response.toString(), listType);

                    // Success ends with the insert; no onResponse call is made, so callers learn
                    // of success only by reading the stored languages.
                    ORMLanguages.getInstance(context).insertLanguages(languages, eventId);
                }
                catch (Exception e)
                {
                    if(responseListener!=null) {
                        responseListener.onError(e.toString());
                    }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if(responseListener!=null) {
                    responseListener.onError(error.toString());
                }
            }
        });
        return GetRequest;
    }


}
