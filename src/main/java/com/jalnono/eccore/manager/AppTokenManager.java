/*
 * Keeps one shared AppToken built from fixed values; getInstance creates it on its first call, and
 * getToken is reachable only through the instance getInstance returns.
 */
package com.jalnono.eccore.manager;

import com.jalnono.eccore.model.AppToken;

public class AppTokenManager {

    private static AppToken mtoken ;

    private static final AppTokenManager ourInstance = new AppTokenManager();

    public static AppTokenManager getInstance() {
        if(mtoken == null) {
            mtoken = new AppToken("com.jalnono.por","YOUR_APP_ID","1_1.0.1", "android","event");
        }
        return ourInstance;
    }

    public AppToken getToken(){
        return mtoken;
    }

    //empty constructor
    private AppTokenManager() {
    }
}
