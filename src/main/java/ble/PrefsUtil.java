package ble;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    /**
     * Reads the key from the private "share_data" file, typed by the default's runtime class; any
     * other default type, including null, returns null without reading.
     */
    public static Object getSharedValue(Context context, String key, Object defaultVakue) {

        SharedPreferences preferences = context.getSharedPreferences(
                "share_data", context.MODE_PRIVATE);
        if (defaultVakue instanceof String) {
            return preferences.getString(key, (String) defaultVakue);
        } else if (defaultVakue instanceof Integer) {
            return preferences.getInt(key, ((Integer) defaultVakue).intValue());
        } else if (defaultVakue instanceof Boolean) {
            return preferences.getBoolean(key, ((Boolean) defaultVakue)
                    .booleanValue());
        } else if (defaultVakue instanceof Float) {
            return preferences
                    .getFloat(key, ((Float) defaultVakue).floatValue());
        } else if (defaultVakue instanceof Long) {
            return preferences.getLong(key, ((Long) defaultVakue).longValue());
        }
        return null;
    }
}
