/*
 * Sends one file to a URL as a multipart POST and hands the server's text reply to the callback.
 */
package net;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

public class HttpUploader {

    /**
     * Posts the file as a multipart form, field "file".
     */
    public static void uploadFile(String url, File file, StringCallback callback) {
        OkHttpUtils.post().url(url).addFile("file", file.getName(), file).build().execute(callback);
    }
}
