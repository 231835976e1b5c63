// Stand-in for the okhttputils library's StringCallback: onError(Call, Exception, int) and
// onResponse(String, int), the body as a String.
package com.zhy.http.okhttp.callback;

public abstract class StringCallback extends Callback<String> {
}
