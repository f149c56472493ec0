/*
 * Builds a high-priority Volley GET that fetches an event's exhibitors from the speakers endpoint,
 * filtered by a type parameter. The JSON array is parsed with Gson into Exhibitor objects, written
 * through ORMExhibitor for the event, and then handed to the listener with code 7. The caller
 * receives the request unqueued and must add it to a queue itself.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.database.ORMExhibitor;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Exhibitor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ExhibitorService extends BaseService
{

    /**
     * Request the exhibitors of an event (speakers of type "exhibitor")
     *
     * @param mContext         Context
     * @param responseListener Service ResponseListener, may be null
     * @param mEventId         The id of the event
     * @return customjsonarrayrequestcontext
     */
    public static CustomJsonArrayRequestContext getShortRequest(final Context mContext, final VolleyResponseListener responseListener, String sort, String size, String count, final String mEventId, boolean comingFromSchedule) {

        final HashMap<String, String> params = new HashMap<>();

        // The request goes to the speakers endpoint, narrowed to exhibitors by the type parameter
        // set below.
        String url = String.format("https://api.host.example/api/v1/events/%s/speakers", mEventId);

        params.put("type","exhibitor");

        // The body argument is null, and the listener is given to the request itself as well as
        // being used in the callbacks below.
        CustomJsonArrayRequestContext GetRequest = new CustomJsonArrayRequestContext(mContext, Request.Method.GET, url,null, responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson mGson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<Exhibitor> type at
                    // runtime, so Gson builds Exhibitor objects instead of plain maps.
                    Type listType = new TypeToken <List<Exhibitor>>(){}.getType();
                    ArrayList<Exhibitor> exhibitors = mGson.fromJson(response.toString(), listType);
                    // The list is stored before the listener hears about it, so the database
                    // already holds the exhibitors when code 7 arrives.
                    ORMExhibitor.getInstance(mContext).insertExhibitorList(exhibitors, true, mEventId);
                    if(responseListener!=null) {
                        responseListener.onResponse(exhibitors,7);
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
        });

        GetRequest.setParams(params);

        // HIGH priority makes Volley dispatch this request ahead of queued requests with a lower
        // priority.
        GetRequest.setPriority(Request.Priority.HIGH);

        return GetRequest;
    }


}
