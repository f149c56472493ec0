/*
 * Writes share URLs through the shared handler's replace, one row per key such as "session_12",
 * together with the share's id and type. getInstance rebinds the static handler to the given
 * context on every call.
 */
package com.jalnono.eccore.database;

import android.content.Context;

import com.jalnono.eccore.model.Share;

/**
 * Share URLs, keyed like "session_12".
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMShare {

    private static final ORMShare ourInstance = new ORMShare();
    private static DatabaseHandler mDatabase;

    public static ORMShare getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMShare() {
    }

    /**
     * Stores the share, replacing the one with the same key.
     */
    public void updateShare(Share share) {
        mDatabase.replace("share", DatabaseHandler.values("key", share.getKey(), "url", share.getUrl(),
                "id", share.getId(), "type", share.getType()));
    }
}
