/*
 * Wraps two OkHttpUtils requests: a POST whose body is the given JSON text sent as UTF-8 JSON, and
 * a GET whose params become the query string. Both report through the callback.
 */
package net;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.MediaType;

public class HttpUtil {

    public static void postJson(String url, String json, StringCallback callback) {
        OkHttpUtils.postString().url(url).content(json)
                .mediaType(MediaType.parse("application/json; charset=utf-8")).build().execute(callback);
    }

    public static void get(String url, Map<String, String> params, StringCallback callback) {
        OkHttpUtils.get().url(url).params(params).build().execute(callback);
    }
}
