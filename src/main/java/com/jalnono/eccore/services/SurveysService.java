/*
 * Handles survey availability and survey page links for an event. getEventHasSurveys queues three
 * checks on the shared VolleyConnector queue, for session, speaker and post-event surveys. Each
 * check stores the server's show-survey flag through ORMConfig. getCachedEventHasSurveys runs
 * these checks only when ORMCache marks "C_SURVEYS" as due. The webview methods send nothing: they
 * build a page URL with the stored user's token and id as query parameters, then either hand it to
 * the listener at once or return it as a string.
 */
package com.jalnono.eccore.services;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalnono.eccore.base.BaseService;
import com.jalnono.eccore.connector.CustomStringRequestContext;
import com.jalnono.eccore.connector.VolleyConnector;
import com.jalnono.eccore.database.ORMCache;
import com.jalnono.eccore.database.ORMConfig;
import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.interfaces.VolleyResponseListener;
import com.jalnono.eccore.model.Survey;
import com.jalnono.eccore.model.User;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

public class SurveysService extends BaseService {
//region Survey Services

    public static void getCachedEventHasSurveys(
            final Context mContext,
            final VolleyResponseListener responseListener,
            final String mEventId

    ) {
        // The timestamp is recorded right after the three requests are queued, before any of them
        // has answered.
        if (ORMCache.getInstance(mContext).doRefreshTable("C_SURVEYS", mEventId)) {
            SurveysService.getEventHasSurveys(mContext, responseListener, mEventId);

            ORMCache.getInstance(mContext).inserTimestampActual("C_SURVEYS", mEventId);
        }
    }


    public static void getEventHasSurveys(
            final Context mContext,
            final VolleyResponseListener responseListener,
            final String mEventId

    ) {
        // An empty event id skips all three requests; a null id throws here, because equals is
        // called on it.
        if (!mEventId.equals("")) {
            // true selects the have_sessions_surveys check and false the have_speakers_surveys
            // check. Both report through the same listener.
            VolleyConnector.getInstance(mContext).getRequestQueue().add(getEventSessionSurveysRequest(mContext, responseListener, mEventId, true));
            VolleyConnector.getInstance(mContext).getRequestQueue().add(getEventSessionSurveysRequest(mContext, responseListener, mEventId, false));
            VolleyConnector.getInstance(mContext).getRequestQueue().add(gethasPostEventSurveysRequest(mContext, responseListener, mEventId));
        }
    }

    /**
     * Despite the return type, no request is made. The URL is built and passed to the listener
     * synchronously with code 24, and null is returned, so callers must not queue the result. For
     * event "7", session "3" and survey "9", the path is
     * .../events/7/sessions/3/webview_session_survey/9, followed by user_token and user_id. A
     * stored user and a non-null listener are required, or a NullPointerException is thrown.
     */
    public static CustomStringRequestContext getEventSessionSurveysRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId, final String mSessionId, final String mSurveyId) {

        User user = ORMUser.getInstance(mContext).getUser();
        String endPoint = "https://events.example/api/v1/events/%s/sessions/%s/webview_session_survey/%s";

        String result = String.format(endPoint, mEventId, mSessionId, mSurveyId);
        result = result + "?user_token=" + user.getUser_token();
        result = result + "&user_id=" + user.getId();
        responseListener.onResponse(result, 24);

        return null;
    }

    public static CustomStringRequestContext getEventSessionSurveysRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId, final boolean isFromSession) {

        String endPoint = "https://events.example/api/v1/events/%s/have_sessions_surveys";
        // Only the endpoint differs between the two variants; the same isFromSession value is also
        // passed to updateSurveys.
        if (!isFromSession) endPoint = "https://events.example/api/v1/events/%s/have_speakers_surveys";
        String url = String.format(endPoint, mEventId);
        CustomStringRequestContext req = new CustomStringRequestContext(
                mContext,
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            Type auxType = new TypeToken<Survey>() {
                            }.getType();
                            // The body must be a single JSON object matching Survey. An empty body
                            // makes Gson return null, so getShowSurvey throws and the error goes
                            // to onError.
                            Survey survey = gson.fromJson(response, auxType);

                            ORMConfig.getInstance(mContext).updateSurveys(mEventId, survey.getShowSurvey(), isFromSession);
                            if (responseListener != null) {
                                // Both variants use code 6, so the listener gets the flag without
                                // learning whether it came from the sessions or the speakers
                                // check.
                                responseListener.onResponse(survey.getShowSurvey(), 6);
                            }
                        } catch (Exception ex) {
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
        return req;
    }

    /**
     * Speaker counterpart of the session survey link. It builds the webview_speaker_survey URL
     * with the user's token and id, reports it synchronously with code 20 and returns null.
     */
    public static CustomStringRequestContext getEventSpeakerSurveysRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId, final String mSpeakerId, final String mSurveyId) {

        User user = ORMUser.getInstance(mContext).getUser();
        String endPoint = "https://events.example/api/v1/events/%s/speakers/%s/webview_speaker_survey/%s";

        String result = String.format(endPoint, mEventId, mSpeakerId, mSurveyId);
        result = result + "?user_token=" + user.getUser_token();
        result = result + "&user_id=" + user.getId();
        responseListener.onResponse(result, 20);
        return null;
    }

    /**
     * Returns the post-event survey page URL directly instead of using a listener. After the user
     * token and id, it appends the text from getLanguage for the event. A stored user is required.
     */
    public static String getPostEventSurveysWeb(final Context mContext, final String mEventId, final String mSurveyId) {

        String endPoint = "https://events.example/api/v1/events/%s/webview_post_event_survey/%s";

        String result = String.format(endPoint, mEventId, mSurveyId);
        User user = ORMUser.getInstance(mContext).getUser();
        result = result + "?user_token=" + user.getUser_token();
        result = result + "&user_id=" + user.getId();
        result += getLanguage(mContext, mEventId);
        return result;

    }

    public static CustomStringRequestContext gethasPostEventSurveysRequest(final Context mContext, final VolleyResponseListener responseListener, final String mEventId) {
        User user = ORMUser.getInstance(mContext).getUser();
        String endPoint = "https://events.example/api/v1/events/%s/have_post_event_survey";
        String url = String.format(endPoint, mEventId);

        HashMap<String, String> params = new HashMap<String, String>();
        // user_id and user_token are added only when a user is stored; otherwise the request goes
        // out without them.
        if (user != null) {
            params.put("user_id", user.getId());
            params.put("user_token", user.getUser_token());
        }

        CustomStringRequestContext req = new CustomStringRequestContext(
                mContext,
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson gson = new Gson();
                            Type auxType = new TypeToken<Survey>() {
                            }.getType();
                            Survey survey = gson.fromJson(response, auxType);
                            // On success the flag is only stored and the listener is not called,
                            // so the listener hears from this request only on failure.
                            ORMConfig.getInstance(mContext).updatePostEventSurveys(mEventId, survey.getShowSurvey());
                        } catch (Exception ex) {
                            if (responseListener != null)
                                responseListener.onError(ex.toString());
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
        // Parameters are attached after construction through setParams.
        req.setParams(params);
        return req;
    }
    //endregion
}
