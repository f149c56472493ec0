/*
 * A Volley request whose answer is parsed into a JSONArray and which always carries the headers
 * from Utils.getHeaders with no user. Callers set params and priority after construction and
 * before queueing. When Volley sends the request, getUrl and getBody read them. For GET the params
 * go to the query string through CustomStringRequestContext.withQuery; for every other method they
 * go into a copy of the JSON body.
 */
package com.jalnono.eccore.connector;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.jalnono.eccore.Utils;
import com.jalnono.eccore.interfaces.VolleyResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Request answered by a JSON array, with the app headers. Params go in the query string on GET,
 * else they are merged into the JSON body.
 */
public class CustomJsonArrayRequestContext extends JsonRequest<JSONArray> {

    /**
     * Kept only to pass to Utils.getHeaders each time the headers are asked for.
     */
    private final Context mContext;
    private final JSONObject mBody;
    private final VolleyResponseListener mResponseListener;
    /**
     * Null until setParams is called. A null map means no params at all, in the url or the body.
     */
    private Map<String, String> mParams;
    /**
     * Volley's queue serves higher priorities first. The value is NORMAL unless setPriority is
     * called before the request is queued.
     */
    private Priority mPriority = Priority.NORMAL;

    public CustomJsonArrayRequestContext(Context context, int method, String url, JSONObject body, VolleyResponseListener responseListener,
                                         Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // No body string is handed to JsonRequest, because getBody is overridden below and builds
        // the bytes itself from mBody and the params.
        super(method, url, null, listener, errorListener);
        mContext = context;
        mBody = body;
        mResponseListener = responseListener;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    @Override
    public String getUrl() {
        // Evaluated each time Volley asks for the url, so params set before sending are included.
        // For methods other than GET the url comes back unchanged.
        return CustomStringRequestContext.withQuery(getMethod(), super.getUrl(), getParams());
    }

    @Override
    public byte[] getBody() {
        // On GET the params have already gone to the url, so they are left out of the body.
        Map<String, String> params = getMethod() == Method.GET ? null : getParams();
        // No body and no params means no request body at all; an empty map counts as no params.
        if (mBody == null && (params == null || params.isEmpty())) {
            return null;
        }
        try {
            // A fresh object is built from mBody's text, so the puts below never change mBody and
            // repeated calls give the same bytes.
            JSONObject json = new JSONObject(mBody == null ? "{}" : mBody.toString());
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Params win over body keys of the same name. For example, on POST a body
                    // {"a":1} with params {a:"2", b:"3"} sends {"a":"2","b":"3"}. Param values
                    // always become JSON strings.
                    json.put(e.getKey(), e.getValue());
                }
            }
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            // If the body text cannot be reparsed, the request goes out with no body instead of
            // failing.
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Utils.getHeaders(null, mContext);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header, falling back to
            // JsonRequest's PROTOCOL_CHARSET when none is named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // A reply that is not a JSON array, such as a single JSON object, reaches the error
            // listener as a ParseError rather than the success listener.
            return Response.error(new ParseError(e));
        }
    }
}
