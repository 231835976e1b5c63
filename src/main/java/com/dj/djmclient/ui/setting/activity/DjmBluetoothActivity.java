/*
 * Shows whether a device is linked over Bluetooth. initData takes the first state from PrefsStore,
 * and later changes come as messages on handler, posted through the static instance. That instance
 * exists only between onCreate and onDestroy. The search button does not scan itself; it calls
 * restartScan on the EventManager singleton.
 */
package com.dj.djmclient.ui.setting.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dj.djmclient.base.BaseDjmActivity;
import com.dj.djmshare_dy.R;

import util.EventManager;
import util.PrefsStore;

/**
 * Shows the Bluetooth link state; the search button asks the device screen to scan again.
 */
public class DjmBluetoothActivity extends BaseDjmActivity {

    public static DjmBluetoothActivity instance;
    private TextView stateText;
    /**
     * 393222 shows connected, 393220 disconnected.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored, so a sender posting other device events here
            // changes nothing.
            if (msg.what == 393222) {
                stateText.setText(R.string.djm_bluetooth_connected);
            } else if (msg.what == 393220) {
                stateText.setText(R.string.djm_bluetooth_disconnected);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Senders reach handler through this field, so it must be set before any message can be
        // posted to this screen.
        instance = this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_bluetooth;
    }

    @Override
    public void bindViews() {
        stateText = findViewById(R.id.djm_bluetooth_tv_state);
    }

    @Override
    public void bindListeners() {
        findViewById(R.id.djm_bluetooth_btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call goes through the shared EventManager singleton, so it works only while
                // whatever that manager drives is alive.
                EventManager.getInstance().restartScan();
            }
        });
    }

    @Override
    public void initData() {
        // device_id is stored while a device is connected and cleared on disconnect.
        stateText.setText(TextUtils.isEmpty(PrefsStore.get("device_id"))
                ? R.string.djm_bluetooth_disconnected : R.string.djm_bluetooth_connected);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled so posts after close find no instance instead of touching views of a destroyed
        // activity.
        instance = null;
    }
}
