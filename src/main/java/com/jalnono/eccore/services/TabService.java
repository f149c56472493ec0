/*
 * Builds a cached GET for an event's tabs. ORMCache first decides whether table C_TABS is due for
 * that event, and the refresh time is recorded as soon as the request is built. The reply is
 * parsed by Gson into a list of Tab, stored by ORMMenu for the event and then given to the
 * listener with code 56. Parse or store failures and network errors reach onError.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Tab;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Builds the request for an event's tabs, which are stored with the event's menu.
 */
public class TabService extends BaseService {

    /**
     * Null unless C_TABS is due for the event; the timestamp is written when the request is built.
     */
    public static CustomStringRequestContext getCachedRequest(final Context context, final VolleyResponseListener listener, final String eventId) {
        // A null return means there is nothing to queue, so callers must check the result before
        // adding it to a queue.
        if (!ORMCache.getInstance(context).doRefreshTable("C_TABS", eventId)) {
            return null;
        }
        // The time is stamped before sending, so a second call within the refresh period returns
        // null even if this request later fails or is never queued.
        ORMCache.getInstance(context).inserTimestampActual("C_TABS", eventId);
        String url = String.format("https://api.host.example/api/v1/events/%s/tabs", eventId);
        return new CustomStringRequestContext(context, Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The anonymous TypeToken keeps the generic element type, so Gson
                            // builds Tab objects rather than maps.
                            ArrayList<Tab> tabs = new Gson().fromJson(response, new TypeToken<ArrayList<Tab>>() {
                            }.getType());
                            // Tabs land in the event's menu row, next to the menu JSON, as the
                            // menu test reads back.
                            ORMMenu.getInstance(context).insertTabs(tabs, eventId);
                            if (listener != null) {
                                listener.onResponse(tabs, 56);
                            }
                        } catch (Exception ex) {
                            if (listener != null) {
                                listener.onError(ex.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            listener.onError(error.toString());
                        }
                    }
                });
    }
}
