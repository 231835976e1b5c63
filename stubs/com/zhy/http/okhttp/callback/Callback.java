// Stand-in for the okhttputils library's Callback: only what this app calls (no response parsing).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class Callback<T> {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
