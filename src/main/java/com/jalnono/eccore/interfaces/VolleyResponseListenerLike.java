/*
 * Callback for a single like or unlike; kind receives the id given when the request was built.
 */
package com.jalnono.eccore.interfaces;

/**
 * Callback of the like requests; kind carries the id of the liked object.
 */
public interface VolleyResponseListenerLike {

    void onResponse(Object response, int requestCode, String kind);

    void onError(String error);
}
