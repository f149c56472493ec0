/*
 * Holds one flag, which is false unless it is set, since a boolean field defaults to false.
 */
package com.jalnono.eccore.model;

/**
 * The API's answer to "does the event have this survey".
 */
public class Survey {

    private boolean showSurvey;

    public boolean getShowSurvey() {
        return showSurvey;
    }
}
