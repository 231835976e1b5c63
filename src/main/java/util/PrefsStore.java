/*
 * Gives static access to string values in share_data, opened once from the application context.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one key-value store: the "share_data" file that ble.PrefsUtil also reads. */
public class PrefsStore {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    /**
     * init must run first, or prefs is null and this throws; a missing key gives an empty string.
     */
    public static String get(String key) {
        return prefs.getString(key, "");
    }

    public static void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
