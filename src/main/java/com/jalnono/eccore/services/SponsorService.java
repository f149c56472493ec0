package com.jalnono.eccore.services;

import android.content.Context;

import com.a.a.n;
import com.a.a.p;
import com.a.a.u;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomJsonArrayRequestContext;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.database.ORMsponsors;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Sponsor;
import com.jalnono.eccore.model.SponsorCategory;
import com.google.gson.f_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds requests for an event's sponsors and sponsor categories. Both store their results locally
 * before passing them to the listener.
 */
public class SponsorService extends BaseService {

    public static CustomStringRequestContext getRequest(
            final Context mContext,
            final VolleyResponseListener responseListener,
            final String mEventId

    ) {
        JSONObject params = new JSONObject();
        // This handler is created when the request is built, and the response callback writes
        // through it.
        final DatabaseHandler mDatabaseHandler = new DatabaseHandler(mContext);
        final String endPoint = "https://events.example/api/v1/events/%s/sponsors";
        final String url = String.format(endPoint, mEventId);
        // The body arrives as text and is parsed here. Unlike the categories request, no priority
        // is set.
        return new CustomStringRequestContext(
                mContext,
                0,
                url,
                new p.b_2<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ArrayList<Sponsor> sponsorList;
                            f_2 gson = new f_2();
                            Type auxType = new com.google.gson.c.a_2<List<Sponsor>>() {
                            }.getType();
                            // The whole body must be a JSON array of sponsors. Anything else fails
                            // to parse, stores nothing and reaches onError.
                            sponsorList = gson.fromJson(response.toString(), auxType);
                            // Sponsors are stored before the listener is told. If storing throws,
                            // the listener gets onError instead of the list.
                            mDatabaseHandler.insertSponsorList(sponsorList, mEventId);
                            if (responseListener != null) {
                                // 2 goes with the sponsor list.
                                responseListener.onResponse(sponsorList, 2);
                            }
                        } catch (Exception ex) {
                            System.out.println(ex.toString());
                            if (responseListener != null) {
                                responseListener.onError(ex.toString());
                            }
                        }

                    }
                },
                new p.a_2() {
                    @Override
                    public void onErrorResponse(u error) {
                        if (responseListener != null)
                            responseListener.onError(error.toString());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws com.a.a.a_2 {
                // null is passed for the user, unlike the sessions request, which passes the
                // stored user.
                return Utils.getHeaders(null, mContext);
            }
        };
    }

    public static CustomJsonArrayRequestContext getSponsorCategoriesRequest(
            final Context mContext,
            final VolleyResponseListener responseListener,
            final String mEventId
    ) {
        JSONObject params = new JSONObject();
        String endPoint = "https://events.example/api/v1/events/%s/sponsors_categories";
        String url = String.format(endPoint, mEventId);
        CustomJsonArrayRequestContext request = new CustomJsonArrayRequestContext(
                mContext,
                0,
                url,
                params,
                responseListener,
                new p.b_2<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            ArrayList<SponsorCategory> categories;
                            f_2 gson = new f_2();
                            Type auxType = new com.google.gson.c.a_2<List<SponsorCategory>>() {
                            }.getType();
                            categories = gson.fromJson(response.toString(), auxType);
                            // Categories are stored through ORMsponsors, not through the
                            // DatabaseHandler used for sponsors.
                            ORMsponsors.getInstance(mContext).insertSponsorCatList(categories, mEventId);
                            // 36 goes with the category list.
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
                new p.a_2() {
                    @Override
                    public void onErrorResponse(u error) {
                        if (responseListener != null)
                            responseListener.onError(error.toString());
                    }
                }
        );
        // Only the categories request is raised to HIGH here.
        request.setPriority(n.b_2.HIGH);
        return request;
    }
}
