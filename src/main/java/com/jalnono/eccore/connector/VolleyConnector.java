/*
 * A process-wide holder of a single Volley RequestQueue, rebuilt whenever getInstance is handed a
 * different application context. Every queue uses a HurlStack whose UrlRewriter sends requests for
 * the listed API hosts to the server named in the eccore.server system property and leaves other
 * urls alone. getInstance must run before getRequestQueue or addToRequestQueue, because the queue
 * is only created there.
 */
package com.jalnono.eccore.connector;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue of the app. When the system property eccore.server is set
 * (e.g. http://127.0.0.1:8089), the API hosts are rewritten to that server.
 */
public class VolleyConnector {

    /**
     * Url prefixes that the rewriter swaps out; the first one a url starts with is the one
     * replaced.
     */
    private static final String[] HOSTS = {"https://api.host.example", "https://events.example"};

    private static VolleyConnector ourInstance;
    private RequestQueue mRequestQueue;
    private Context mAppContext;

    /**
     * Return the instance; a new queue is built when the application context changed.
     *
     * @param context Current Context
     * @return the VolleyConnector instance
     */
    public static synchronized VolleyConnector getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new VolleyConnector();
        }
        // The application context is kept rather than the caller's, so the queue does not hold on
        // to an Activity. A context that reports no application context is used as it is.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by identity. Within one process the application context stays the same object,
        // so the queue is normally built once.
        if (ourInstance.mAppContext != appContext) {
            if (ourInstance.mRequestQueue != null) {
                // The old queue is stopped before it is replaced, so its dispatcher threads end
                // rather than running alongside the new queue.
                ourInstance.mRequestQueue.stop();
            }
            ourInstance.mAppContext = appContext;
            // The property is read only here, so a change to it takes effect only when a new queue
            // is built.
            ourInstance.mRequestQueue = Volley.newRequestQueue(appContext, new HurlStack(rewriter(System.getProperty("eccore.server"))));
        }
        return ourInstance;
    }

    private static HurlStack.UrlRewriter rewriter(final String server) {
        return new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                // A null or empty property turns rewriting off, and every url goes out unchanged.
                if (server != null && !server.isEmpty()) {
                    for (String host : HOSTS) {
                        if (url.startsWith(host)) {
                            return server + url.substring(host.length());
                        }
                    }
                }
                return url;
            }
        };
    }

    private VolleyConnector() {
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
