/*
 * Reads one value from the private preferences file share_data, picking the typed getter from the
 * runtime type of the default; a null default or an unsupported type returns null. The stored
 * value must have the default's type, or SharedPreferences throws ClassCastException.
 */
package ble;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    public static Object getSharedValue(Context context, String key, Object defaultValue) {

        SharedPreferences preferences = context.getSharedPreferences(
                "share_data", Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return preferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        }
        return null;
    }
}
