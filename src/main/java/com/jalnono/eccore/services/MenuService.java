package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMMenu;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.EventConfig;
import com.jalnono.eccore.model.Menu;
import com.jalnono.eccore.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Map;

public class MenuService extends BaseService {


    /**
     * Service to Get a Menu from the API with Cached checked
     *
     * @param context   Context
     * @param mListener Service ResponseListener
     * @param eventId  id of the event
     * @return customstringrequest
     */
    public static CustomStringRequestContext getCachedRequest(final Context context, final VolleyResponseListener mListener, final String eventId)
    {

        // Without a config for the event this overload always returns null, because the menu url
        // comes from that config.
        EventConfig configFromEvent = ORMConfig.getInstance(context).getConfigFromEvent(eventId);

        // If no menu is stored yet (null or empty), the fetch happens at once and the C_MENU
        // timestamp is left unchanged.
        if ((configFromEvent != null) && ((ORMMenu.getInstance(context).getMenu(eventId) == null || (ORMMenu.getInstance(context).getMenu(eventId).equals(""))))) {

            return getRequest(context, mListener, configFromEvent.getMenuurl(), eventId);

        } else if ((configFromEvent != null) && (ORMCache.getInstance(context).doRefreshTable("C_MENU", eventId))) {

            // A stored menu is only fetched again when C_MENU is due for this event.
            CustomStringRequestContext request = getRequest(context, mListener, configFromEvent.getMenuurl(), eventId);

            // The timestamp is written when the request is built, so a failed fetch still counts
            // as refreshed.
            ORMCache.getInstance(context).inserTimestampActual("C_MENU", eventId);

            return request;
        }
        return null;
    }

    /**
     * Request Menu with cached check
     *
     * @param context          Context
     * @param mListener        Service ResponseListener
     * @param url              The url of the menu
     * @param eventId          The id of the event
     * @return customstringrequest
     */
    public static CustomStringRequestContext getCachedRequest(final Context context, final VolleyResponseListener mListener, final String url, final String eventId) {
        // Same rules as the overload above, but the caller supplies the url and no event config is
        // needed.
        if ((ORMMenu.getInstance(context).getMenu(eventId) == null) || (ORMMenu.getInstance(context).getMenu(eventId).equals(""))) {

            return getRequest(context, mListener, url, eventId);
        } else if (ORMCache.getInstance(context).doRefreshTable("C_MENU", eventId)) {

            CustomStringRequestContext request = getRequest(context, mListener, url, eventId);

            ORMCache.getInstance(context).inserTimestampActual("C_MENU", eventId);

            return request;
        }
        return null;
    }

    /**
     * Request Menu from the API; on success the tabs are requested too
     *
     * @param context          Context
     * @param responseListener Service ResponseListener, may be null
     * @param url              The url of the menu; the device language is added as its query
     * @param eventId          The id of the event
     * @return customstringrequest
     */
    public static CustomStringRequestContext getRequest(final Context context, final VolleyResponseListener responseListener, String url, final String eventId) {
        // This is the start of the span later reported through howLong.
        final long mStartTime = new Date().getTime();

        // urltoset is what is actually requested, because getUrl is overridden below: the given
        // url, then ? and Utils.getLanguage.
        String urltoset = url + "?" + Utils.getLanguage(context);

        CustomStringRequestContext GetRequest = new CustomStringRequestContext(context, Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson mGson = new Gson();
                    Type listType = new TypeToken<Menu>() {
                    }.getType();
                    Menu menu = mGson.fromJson(response.toString(), listType);
                    // The user is read when the response arrives and stored with the menu.
                    User user = ORMUser.getInstance(context).getUser();
                    ORMMenu.getInstance(context).insertMenu(menu, eventId, user);

                    // Tabs are only requested after the menu is stored, and only when TabService
                    // returns a request.
                    CustomStringRequestContext tabRequest = TabService.getCachedRequest(context, responseListener, eventId);
                    if (tabRequest != null) {
                        VolleyConnector.getInstance(context).getRequestQueue().add(tabRequest);
                    }
                    long mEndTime = new Date().getTime();

                    // The time measured runs from building this request until the tab request has
                    // been queued.
                    howLong(getClass(), 12, mStartTime, mEndTime);

                    if (responseListener != null) {
                        responseListener.onResponse(menu, 9);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (responseListener != null) {
                        responseListener.onError(e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (responseListener != null)
                {
                    responseListener.onError(error.toString());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built with a null user, whoever is logged in.
                return Utils.getHeaders(null, context);
            }

            @Override
            public String getUrl() {
                // The given url with the language added.
                return urltoset;
            }
        };
        return GetRequest;
    }

}
