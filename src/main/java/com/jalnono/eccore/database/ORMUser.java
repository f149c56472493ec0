/*
 * Returns the user stored by DatabaseHandler through a single instance whose static handler is
 * replaced on each getInstance call, so the latest context is the one read.
 */
package com.jalnono.eccore.database;

import android.content.Context;

import com.jalnono.eccore.model.User;

/**
 * Reads the stored user.
 * Get it with getInstance(context); each call rebinds it to a database handler of that context.
 */
public class ORMUser {

    private static final ORMUser ourInstance = new ORMUser();
    private static DatabaseHandler mDatabase;

    public static ORMUser getInstance(Context context) {
        mDatabase = new DatabaseHandler(context);
        return ourInstance;
    }

    private ORMUser() {
    }

    /**
     * The stored user, or null when nobody is logged in.
     */
    public User getUser() {
        return mDatabase.getUser();
    }
}
