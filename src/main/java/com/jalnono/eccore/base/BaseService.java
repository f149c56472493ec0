/*
 * Static UI and request helpers for the services, with no state of their own. Two alert dialogs:
 * one offers registration through a callback, the other reports that the user is not an attendee.
 * howLong writes a debug log of a request's duration. getLanguage builds the "&lang=" query
 * fragment for an event, choosing from the languages ORMLanguages stores for it. Each call works
 * only from its arguments, the device locale and the database.
 */
package com.jalnono.eccore.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.jalnono.eccore.R;
import com.jalnono.eccore.database.ORMLanguages;
import com.jalnono.eccore.interfaces.IUserRegistrationBack;
import com.jalnono.eccore.model.Languages;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base of the services: alerts, timing log and language of an event.
 */
public class BaseService {

    /**
     * Shows an alert with the message; its register button calls the callback.
     *
     * @param message  text of the alert
     * @param callback called when the user accepts, may be null
     * @param context  Current Context
     */
    public static void showAlertUserLogged(String message, final IUserRegistrationBack callback, Context context) {
        // The builder shows a window, so the context must be one that can host a dialog, such as
        // an Activity. The dialog is shown at once and nothing is returned to dismiss it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.register, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null callback is allowed: the register button then only closes the
                        // dialog.
                        if (callback != null) {
                            callback.onUserRegistration();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Shows an alert saying the user is not an attendee of the event.
     *
     * @param context Current Context
     */
    public static void showAlertNotAttendee(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.not_attendee)
                .setPositiveButton(R.string.accept, null)
                .show();
    }

    /**
     * Logs the time span of a request.
     */
    public static void howLong(Class<?> c, int code, long start, long end) {
        // The tag is the full class name and the span is end minus start. For example, code 3,
        // start 1000 and end 1250 log "request 3 took 250 ms". Both times must come from the same
        // clock.
        Log.d(c.getName(), "request " + code + " took " + (end - start) + " ms");
    }

    /**
     * @param context Current Context
     * @param eventId id of the event
     * @return "&lang=" with the device language when the event has it, else the event's first language
     */
    public static String getLanguage(Context context, String eventId) {
        // Only the bare language code of the default locale is used, so the locale's region plays
        // no part.
        String device = Locale.getDefault().getLanguage();
        ArrayList<Languages> languages = ORMLanguages.getInstance(context).getLanguages(eventId);
        // When no languages are stored for the event (null or empty), this falls back to the
        // device language, the same choice Utils.getLanguage makes.
        if (languages == null || languages.isEmpty()) {
            return "&lang=" + device;
        }
        for (Languages language : languages) {
            // Codes are compared as exact strings, so a stored code only counts when it equals the
            // device code character for character.
            if (device.equals(language.getCode())) {
                return "&lang=" + device;
            }
        }
        // Reached only when nothing matched. For example, with device "fr" and stored codes ["es",
        // "en"] the result is "&lang=es", while with device "en" the loop above returns
        // "&lang=en".
        return "&lang=" + languages.get(0).getCode();
    }
}
