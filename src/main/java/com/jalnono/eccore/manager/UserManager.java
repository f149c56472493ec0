/*
 * Rates the stored user as absent, present, or logged in to the given event. It reads the user
 * through ORMUser with the context from the last getInstance call.
 */
package com.jalnono.eccore.manager;

import android.content.Context;

import com.jalnono.eccore.database.ORMUser;
import com.jalnono.eccore.model.User;

/**
 * Tells whether a user is stored and logged in an event.
 */
public class UserManager {

    private static final UserManager ourInstance = new UserManager();
    private static Context mContext;

    public static UserManager getInstance(Context context) {
        UserManager.mContext = context;
        return ourInstance;
    }

    private UserManager() {
    }

    /**
     * @param eventCode code of the event
     * @return 0 no stored user with id and token, 2 the user is logged in eventCode, 1 otherwise
     */
    public int userStatus(String eventCode) {
        User user = ORMUser.getInstance(mContext).getUser();
        if (user == null || user.getId() == null || user.getUser_token() == null) {
            return 0;
        }
        // Example: for a user logged in to "EV1", userStatus("EV1") gives 2, while
        // userStatus("EV2") or a null code gives 1.
        return eventCode != null && eventCode.equals(user.getEventLoggedIn()) ? 2 : 1;
    }
}
