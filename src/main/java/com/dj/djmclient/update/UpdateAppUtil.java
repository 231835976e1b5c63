/*
 * Checks for a newer app version. requestApp starts an asynchronous GET, and the callback parses
 * the JSON into VersionResult, then compares its versionCode with the installed one. A higher
 * server code opens a dialog whose button opens the download URL with ACTION_VIEW. Otherwise the
 * user is told only when showLatest is set. Network errors, bad JSON, a failed answer or a
 * finishing activity end the check silently.
 */
package com.dj.djmclient.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dj.djmshare_dy.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import util.ToastUtil;

/** Asks the backend for the newest app version and offers to download it when it is newer. */
public class UpdateAppUtil {
    private static final String URL = "https://api.example/Facility/getAppVersion";
    private static UpdateAppUtil instance;

    /**
     * Lazily created and synchronized, so concurrent first calls still get one shared instance; it
     * keeps no state between requests.
     */
    public static synchronized UpdateAppUtil getInstance() {
        if (instance == null) {
            instance = new UpdateAppUtil();
        }
        return instance;
    }

    /** showLatest: also say so when the installed version is the newest. A failed request says nothing. */
    public void requestApp(final Activity activity, final boolean showLatest) {
        // Returns at once. The outcome appears later in the callbacks, so the activity may have
        // closed by then.
        OkHttpUtils.get().url(URL).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                VersionResult result;
                try {
                    // Gson returns null for an empty body instead of throwing, which the null
                    // check below catches; malformed JSON throws and ends the check.
                    result = new Gson().fromJson(response, VersionResult.class);
                } catch (JsonSyntaxException e) {
                    return;
                }
                // isFinishing keeps a late answer from opening a dialog on an activity that is
                // closing.
                if (result == null || !result.success || result.data == null || activity.isFinishing()) {
                    return;
                }
                // The comparison is on integers only. A server code of 12 against an installed 11
                // opens the dialog, while 11 against 11 only toasts, and only if showLatest is
                // true.
                if (result.data.versionCode > installedVersion(activity)) {
                    showUpdateDialog(activity, result.data);
                } else if (showLatest) {
                    ToastUtil.show(activity, activity.getString(R.string.djm_update_latest));
                }
            }
        });
    }

    private static int installedVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returning 0 makes any positive server versionCode look newer, so the dialog is
            // offered when the installed version cannot be read.
            return 0;
        }
    }

    private static void showUpdateDialog(final Activity activity, final VersionData data) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.djm_update_title)
                .setMessage(activity.getString(R.string.djm_update_message, data.versionName))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URL is handed to whatever app handles ACTION_VIEW for it, usually a
                        // browser; nothing is downloaded or installed here.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.url)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Field names must match the JSON keys exactly, because Gson fills these classes by
     * reflection; a missing key leaves its default, false, 0 or null.
     */
    private static class VersionResult {
        boolean success;
        VersionData data;
    }

    private static class VersionData {
        int versionCode;
        String versionName;
        String url;
    }
}
