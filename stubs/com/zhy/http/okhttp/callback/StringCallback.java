// Stand-in for the okhttputils library's StringCallback: onError(Call, Exception, int) and
// onResponse(String, int), the body as a String.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Unlike okhttputils, no onBefore, onAfter or inProgress hooks.
 */
public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
