/*
 * Reads alert settings from the default shared preferences through a single private instance. init
 * must run before the getters; until then each getter returns its default. Only the first init
 * binds the preferences. The numeric settings are stored as strings and parsed on every read, so a
 * stored non-numeric value makes Integer.parseInt throw NumberFormatException.
 */
package app.alert;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {

    private static PrefsStore s_pstore = new PrefsStore();
    private SharedPreferences prefs;

    private PrefsStore() {
    }

    public static void init(Context ctx) {

        // Later init calls are ignored, so the first context passed in decides which preferences
        // are used.
        if (s_pstore.prefs == null) {
            s_pstore.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        }
    }

    public static int getAlertTime() {

        return Integer.parseInt(getStringPref("alert_time", "120"));
    }

    public static int getAlertAttempt() {

        return Integer.parseInt(getStringPref("alert_attempt", "1"));
    }

    public static int getAlertLoudness() {

        return Integer.parseInt(getStringPref("alert_loudness", "1"));
    }

    public static int getCaptureAttempts() {

        return Integer.parseInt(getStringPref("capture_attempts", "0"));
    }

    public static boolean isAlertNotify() {

        return getBooleanPref("alert_notify", false);
    }

    private static boolean getBooleanPref(String key, boolean def) {

        return s_pstore.prefs != null ? s_pstore.prefs.getBoolean(key, def) : def;
    }

    private static String getStringPref(String key, String def) {

        return s_pstore.prefs != null ? s_pstore.prefs.getString(key, def) : def;
    }

}
