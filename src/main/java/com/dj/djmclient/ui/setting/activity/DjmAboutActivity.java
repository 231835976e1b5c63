/*
 * Displays the device id and software version stored in PrefsStore. initData fills both once, and
 * later changes arrive as messages on handler, posted by other code through the static instance.
 * onCreate publishes instance and onDestroy clears it, so a sender must check it for null first.
 * show writes into the two TextViews that bindViews looks up, so it must not run before bindViews.
 */
package com.dj.djmclient.ui.setting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.dj.djmclient.base.BaseDjmActivity;
import com.dj.djmshare_dy.R;

import util.PrefsStore;

/**
 * Shows the connected device's id and software version.
 */
public class DjmAboutActivity extends BaseDjmActivity {

    public static DjmAboutActivity instance;
    private TextView deviceIdText;
    private TextView versionText;
    /**
     * 458753 shows the stored device_id, 458754 the stored software_version, 458755 clears both.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the main looper, so show always updates the views on the UI
            // thread, whatever thread posted the message.
            show(msg.what);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_about;
    }

    @Override
    public void bindViews() {
        deviceIdText = findViewById(R.id.djm_about_tv_device_id);
        versionText = findViewById(R.id.djm_about_tv_version);
    }

    @Override
    public void initData() {
        show(458753);
        show(458754);
    }

    /**
     * For 458755 each format string gets an empty argument, so the labels stay and only the values
     * disappear. Any other code leaves both views as they were.
     */
    private void show(int what) {
        if (what == 458753 || what == 458755) {
            deviceIdText.setText(getString(R.string.djm_about_device_id, what == 458753 ? PrefsStore.get("device_id") : ""));
        }
        if (what == 458754 || what == 458755) {
            versionText.setText(getString(R.string.djm_about_software_version, what == 458754 ? PrefsStore.get("software_version") : ""));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops it from keeping the destroyed activity and its views
        // reachable.
        instance = null;
    }
}
