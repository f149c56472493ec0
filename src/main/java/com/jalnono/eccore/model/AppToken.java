/*
 * Immutable holder of the values that identify the app, set once in the constructor and read
 * through getters; the constructor's pkg argument is stored in packageName.
 */
package com.jalnono.eccore.model;

/**
 * Identifies the app to the API; its fields are sent as headers.
 */
public class AppToken {

    // "package" is a Java keyword; the header key stays "package".
    private String packageName;
    private String appId;
    private String version;
    private String platform;
    private String type;

    /**
     * There are no setters, so every value has to be supplied when the token is built.
     */
    public AppToken(String pkg, String appId, String version, String platform, String type) {
        this.packageName = pkg;
        this.appId = appId;
        this.version = version;
        this.platform = platform;
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppId() {
        return appId;
    }

    public String getVersion() {
        return version;
    }

    public String getPlatform() {
        return platform;
    }

    public String getType() {
        return type;
    }
}
