/*
 * Static wrapper around the app's default SharedPreferences that stores only string values.
 * initPreferences must run first, and CustomApp.onCreate does this at startup. Until then every
 * other method throws a NullPointerException.
 */
package ma.s2m.samapay.customer.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
    private static SharedPreferences prefs;

    public static void removePreference(String key){
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        // apply() updates memory at once and writes to disk in the background.
        editor.apply();
    }

    public static String getPreference(String key){
        // A missing key reads as the empty string.
        return prefs.getString(key, "");
    }

    static void initPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean hasPreference(String key){
        // A key stored with an empty value counts as absent, exactly like a missing key.
        return getPreference(key).length() > 0;
    }

    public static void setPreference(String key, String value){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
