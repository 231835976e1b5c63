/*
 * Parses JSON into the given class, returning null for null or empty text.
 */
package util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, cls);
    }
}
