/*
 * Fetches share links for four kinds of event item (attendee, speaker, sponsor and session)
 * through nearly identical GET requests. Each success callback parses the response into a shareUrl
 * object and wraps its URL in a Share keyed by kind and item id. It saves that Share through
 * ORMShare.updateShare, then passes the URL string to the listener with code 14. Errors from
 * Volley, parsing or saving reach the listener as text. No callback checks the listener for null,
 * so every method requires a non-null listener.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.database.ORMShare;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Share;
import com.jalnono.eccore.model.shareUrl;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;

public class ShareService {
    //region Share Services
    public static CustomStringRequestContext getShareAttendeeRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId, final String mAttendeeId) {

        // Both ids fill the path in order; event "5" and attendee "42" give
        // .../events/5/attendees/42/share_url.
        String endPoint = "https://events.example/api/v1/events/%s/attendees/%s/share_url";
        String url = String.format(endPoint, mEventId, mAttendeeId);

        // The request is returned unqueued and with no priority set, so Volley uses its default
        // priority once the caller adds it to a queue.
        return new CustomStringRequestContext(
                mContext,
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            Type auxType = new TypeToken<shareUrl>() {
                            }.getType();
                            // Gson parses the whole string body as a single shareUrl object; a
                            // body it cannot parse throws, and the error is reported through
                            // onError.
                            shareUrl shareObj = gson.fromJson(response.toString(), auxType);
                            // The Share id joins kind and item id, so attendee "42" gives
                            // "attendee_42". The item id and the kind "attendee" are also passed
                            // as separate arguments.
                            Share share = new Share("attendee_" + mAttendeeId, shareObj.getUrl(), mAttendeeId, "attendee");
                            // The link is saved before the listener is called, so a failure in
                            // updateShare goes to onError and the URL is not delivered.
                            ORMShare.getInstance(mContext).updateShare(share);
                            // All four share methods use code 14, so the listener cannot tell from
                            // the code which kind of item the URL belongs to.
                            responseListener.onResponse(shareObj.getUrl(), 14);

                        } catch (Exception ex) {
                            // An exception thrown by the listener's own onResponse is also caught
                            // here and forwarded to its onError.
                            responseListener.onError(ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Volley failures, such as timeouts or HTTP error statuses, reach the
                        // listener as the VolleyError's text, and nothing is written to ORMShare.
                        responseListener.onError(error.toString());
                    }
                }
        );
    }

    /**
     * Same flow as the attendee request, but under the speakers path. The link is stored under
     * "speaker_" plus the speaker id, with kind "speaker".
     */
    public static CustomStringRequestContext getShareSpeakerRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId, final String mSpeakerId) {

        String endPoint = "https://events.example/api/v1/events/%s/speakers/%s/share_url";
        String url = String.format(endPoint, mEventId, mSpeakerId);

        return new CustomStringRequestContext(
                mContext,
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            Type auxType = new TypeToken<shareUrl>() {
                            }.getType();
                            shareUrl shareObj = gson.fromJson(response.toString(), auxType);
                            Share share = new Share("speaker_" + mSpeakerId, shareObj.getUrl(), mSpeakerId, "speaker");
                            ORMShare.getInstance(mContext).updateShare(share);
                            responseListener.onResponse(shareObj.getUrl(), 14);

                        } catch (Exception ex) {
                            responseListener.onError(ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        responseListener.onError(error.toString());
                    }
                }
        );
    }

    /**
     * Same flow under the sponsors path. The link is stored under "sponsor_" plus the sponsor id,
     * with kind "sponsor", and the listener again gets code 14.
     */
    public static CustomStringRequestContext getShareSponsorRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId, final String mSponsorId) {

        String endPoint = "https://events.example/api/v1/events/%s/sponsors/%s/share_url";
        String url = String.format(endPoint, mEventId, mSponsorId);

        return new CustomStringRequestContext(
                mContext,
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            Type auxType = new TypeToken<shareUrl>() {
                            }.getType();
                            shareUrl shareObj = gson.fromJson(response.toString(), auxType);
                            Share share = new Share("sponsor_" + mSponsorId, shareObj.getUrl(), mSponsorId, "sponsor");
                            ORMShare.getInstance(mContext).updateShare(share);
                            responseListener.onResponse(shareObj.getUrl(), 14);

                        } catch (Exception ex) {
                            responseListener.onError(ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        responseListener.onError(error.toString());
                    }
                }
        );
    }

    public static CustomStringRequestContext getShareSessionRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId, final String mSessionId) {

        String endPoint = "https://events.example/api/v1/events/%s/sessions/%s/share_url";
        // The session variant uses the same flow under the sessions path and stores the URL under
        // the key "session_" + id with type "session".
        String url = String.format(endPoint, mEventId, mSessionId);

        return new CustomStringRequestContext(
                mContext,
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            Type auxType = new TypeToken<shareUrl>() {
                            }.getType();
                            shareUrl shareObj = gson.fromJson(response.toString(), auxType);
                            Share share = new Share("session_" + mSessionId, shareObj.getUrl(), mSessionId, "session");
                            ORMShare.getInstance(mContext).updateShare(share);
                            responseListener.onResponse(shareObj.getUrl(), 14);
                        } catch (Exception ex) {
                            responseListener.onError(ex.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        responseListener.onError(error.toString());
                    }
                }
        );
    }

    //endregion
}
