/*
 * Callback that the like sync and download requests report to, carrying the request code.
 */
package com.jalnono.eccore.interfaces;

/**
 * Callback of the services: the parsed response with the request code, or the error text.
 */
public interface VolleyResponseListener {

    void onResponse(Object response, int requestCode);

    void onError(String error);
}
