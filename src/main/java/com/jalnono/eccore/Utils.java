/*
 * Static helpers for the rest of the library. getHeaders builds the header map that both request
 * classes attach, reading the app token from the AppTokenManager singleton and adding the user's
 * id and token when a user is given. getLanguage gives a bare language query pair. exportDatabase
 * copies the SQLite file named by DatabaseHandler.DATABASE_NAME into the app's external files
 * folder.
 */
package com.jalnono.eccore;

import android.content.Context;

import com.jalnono.eccore.database.DatabaseHandler;
import com.jalnono.eccore.manager.AppTokenManager;
import com.jalnono.eccore.model.AppToken;
import com.jalnono.eccore.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /**
     * Headers of every request: the app token's fields, plus the user's id and token when a user is given.
     *
     * @param user    the logged user, may be null
     * @param context Current Context
     * @return the headers
     */
    public static Map<String, String> getHeaders(User user, Context context) {
        // The token must already be set on AppTokenManager: each of its getters is called with no
        // null check, so a null token throws NullPointerException before any header is built.
        AppToken token = AppTokenManager.getInstance().getToken();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("package", token.getPackageName());
        headers.put("appId", token.getAppId());
        headers.put("version", token.getVersion());
        headers.put("platform", token.getPlatform());
        headers.put("type", token.getType());
        // With a null user only the five app headers go out. The two request classes in the
        // connector package always pass null, so they never send user_id or user_token.
        if (user != null) {
            headers.put("user_id", user.getId());
            headers.put("user_token", user.getUser_token());
        }
        return headers;
    }

    /**
     * @param context Current Context
     * @return "lang=" followed by the device language
     */
    public static String getLanguage(Context context) {
        // Meant to start a query string, e.g. "lang=es" on a Spanish device.
        // BaseService.getLanguage gives the "&lang=" form for appending and also checks the
        // event's languages.
        return "lang=" + Locale.getDefault().getLanguage();
    }

    /**
     * Copies the database file to the app's external files folder. Errors are printed.
     *
     * @param context Current Context
     */
    public static void exportDatabase(Context context) {
        File source = context.getDatabasePath(DatabaseHandler.DATABASE_NAME);
        File target = new File(context.getExternalFilesDir(null), DatabaseHandler.DATABASE_NAME);
        // The output stream truncates any earlier copy. Try-with-resources closes both channels
        // even when the transfer throws.
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(target).getChannel()) {
            in.transferTo(0, in.size(), out);
        } catch (IOException e) {
            // A failure, such as a missing source file, is only printed; the caller gets no sign
            // of it.
            e.printStackTrace();
        }
    }
}
