/*
 * Provides two requests for an event's sponsor data, neither checking a cache. getRequest fetches
 * the sponsor list as a plain string response, with headers from Utils.getHeaders.
 * getSponsorCategoriesRequest fetches the sponsor categories as a JSON array. Each parses the
 * response with Gson and stores the result for the event: sponsors through DatabaseHandler,
 * categories through ORMsponsors. It then passes the list to the listener, with code 2 for
 * sponsors and 36 for categories. Both return an unqueued request that the caller must add to a
 * queue.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMsponsors;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.SponsorCategory;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SponsorService extends BaseService {

    public static CustomStringRequestContext getRequest(
            final Context mContext,
            final VolleyResponseListener responseListener,
            final String mEventId

    ) {
        // The handler is created when the request is built and captured by the callback, so that
        // same instance is used when the response arrives.
        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
        final String endPoint = "https://events.example/api/v1/events/%s/sponsors";
        final String url = String.format(endPoint, mEventId);
        // Unlike the categories request below, this is a string request and keeps Volley's default
        // priority.
        return new CustomStringRequestContext(
                mContext,
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ArrayList<Sponsor> sponsorList;
                            Gson gson = new Gson();
                            Type auxType = new com.google.gson.reflect.TypeToken<List<Sponsor>>() {
                            }.getType();
                            // The string body is parsed directly as a JSON array of sponsors; a
                            // body that is not an array throws, and the error goes to onError.
                            sponsorList = gson.fromJson(response.toString(), auxType);
                            mDatabaseHandler.insertSponsorList(sponsorList, mEventId);
                            if (responseListener != null) {
                                // The listener receives the parsed list with code 2 only after
                                // insertSponsorList has returned.
                                responseListener.onResponse(sponsorList, 2);
                            }
                        } catch (Exception ex) {
                            // Failures are printed to standard output and passed on as the
                            // exception's text; a null listener is skipped in both branches.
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
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                // Headers come from Utils.getHeaders with null in place of a user, unlike the
                // sessions request, which passes the stored user.
                return Utils.getHeaders(null, mContext);
            }
        };
    }

    public static CustomJsonArrayRequestContext getSponsorCategoriesRequest(
            final Context mContext,
            final VolleyResponseListener responseListener,
            final String mEventId
    ) {
        // Empty JSON body; the event id is carried only in the path.
        JSONObject params = new JSONObject();
        String endPoint = "https://events.example/api/v1/events/%s/sponsors_categories";
        String url = String.format(endPoint, mEventId);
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
                            ArrayList<SponsorCategory> categories;
                            Gson gson = new Gson();
                            Type auxType = new com.google.gson.reflect.TypeToken<List<SponsorCategory>>() {
                            }.getType();
                            // Categories are parsed through a List<SponsorCategory> token. Any
                            // failure in parsing or storing skips the success call and reports the
                            // exception text instead.
                            categories = gson.fromJson(response.toString(), auxType);
                            ORMsponsors.getInstance(mContext).insertSponsorCatList(categories, mEventId);
                            // Code 36 marks the categories result, and it is sent only after
                            // insertSponsorCatList returns.
                            if (responseListener != null)
                                responseListener.onResponse(categories, 36);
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
        // High priority lets Volley dispatch this ahead of normal-priority requests in the same
        // queue, including the sponsor list request above.
        request.setPriority(Request.Priority.HIGH);
        return request;
    }
}
