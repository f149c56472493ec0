/*
 * A Volley StringRequest that adds the app headers from Utils.getHeaders with no user and moves
 * its params into the url's query string for GET. For other methods, Volley's own Request.getBody
 * form-encodes the map that getParams returns. withQuery is package-visible so that
 * CustomJsonArrayRequestContext applies the same url rule.
 */
package com.jalnono.eccore.connector;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.jalnono.eccore.Utils;

import java.util.Map;

/**
 * StringRequest with the app headers; params go in the query string on GET, else in the form body.
 */
public class CustomStringRequestContext extends StringRequest {

    private final Context mContext;
    private Map<String, String> mParams;

    public CustomStringRequestContext(Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mContext = context;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    @Override
    protected Map<String, String> getParams() {
        // Null until setParams is called. Volley sends no form body when this is null or empty.
        return mParams;
    }

    @Override
    public String getUrl() {
        return withQuery(getMethod(), super.getUrl(), getParams());
    }

    /** On GET, the url with the params appended as its query string; else the url as it is. */
    static String withQuery(int method, String url, Map<String, String> params) {
        // Non-GET methods keep their params for the body, so their url must stay exactly as given.
        if (method != Method.GET || params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Utils.getHeaders(null, mContext);
    }
}
