/*
 * Builds a high-priority Volley GET for the confirmed one-to-one meetings of a given user at an
 * event. A day map for the event is loaded from DatabaseHandler when the request is built, and it
 * is passed with the parsed meetings to ORMSchedule on success. Utils.exportDatabase then runs,
 * and last the listener receives the list with code 30. getCachedRequest only delegates and
 * performs no cache check.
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
import com.jalnono.eccore.database.ORMSchedule;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Meeting;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class MeetingsService extends BaseService {

    /**
     * Unlike the other cached requests, this one never checks ORMCache and always returns a new
     * request.
     */
    public static CustomJsonArrayRequestContext getCachedRequest(final Context context, final VolleyResponseListener mListener, final String eventId, final User pUser) {
            return getRequest(context, mListener, eventId, pUser);
    }


    /**
     * Request Meetings of an specific event
     *
     * @param mContext         Context
     * @param responseListener Service ResponseListener, may be null
     * @param eventId          The id of the event
     * @param pUser            The user whose confirmed meetings are requested
     * @return customjsonarrayrequestcontext
     */
    public static CustomJsonArrayRequestContext getRequest(final Context mContext, final VolleyResponseListener responseListener, final String eventId, final User pUser) {

        DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
        // The day map is read once here and captured, so days stored after the request is built
        // are not used when the meetings are inserted.
        final HashMap<String, String> mHashDays = mDatabaseHandler.getHashDaysbyEventId(eventId);


        // pUser must be non-null; a null id is formatted as the text "null" in the path.
        String mUserId = pUser.getId();

        final String BASEURL = "https://api.host.example/api/v1";

        String url = String.format(BASEURL+"/onetoone/event_user_confirmed_meetings/%s/%s",
                eventId, mUserId);


        final HashMap<String, String> fields = new HashMap<>();
        // A single "fields" entry whose value is the comma-separated list of attendance and users
        // fields.
        fields.put("fields", "attendance.user_id,attendance.id,users.public_account");

        CustomJsonArrayRequestContext jsObjRequest = new CustomJsonArrayRequestContext(mContext, Request.Method.GET, url,null, responseListener, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson mGson = new Gson();
                    Type listType = new TypeToken <List<Meeting>>(){}.getType();
                    ArrayList<Meeting> mMeetings = mGson.fromJson(response.toString(), listType);
                    // The meetings are stored for the event with the day map captured at build
                    // time.
                    ORMSchedule.getInstance(mContext).insertMeetingList(mMeetings, eventId, mHashDays);

                    // This runs after the insert on every successful response; if it throws, the
                    // catch below calls onError even though the meetings are already stored.
                    Utils.exportDatabase(mContext);
                    if (responseListener != null) {
                        responseListener.onResponse(mMeetings, 30);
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

        jsObjRequest.setParams(fields);

        // HIGH priority makes Volley dispatch this request ahead of queued requests with a lower
        // priority.
        jsObjRequest.setPriority(Request.Priority.HIGH);

        return jsObjRequest;

    }


}
