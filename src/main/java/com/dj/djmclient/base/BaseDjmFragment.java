/*
 * Base for device fragments. onCreateView inflates getLayoutId, keeps the view for getContentView,
 * then runs initView, initListener, initData and initDevice in that order. connectDevice ties a
 * fragment to the shared BleManager: it names the device from the stored device_code, turns each
 * notification into hex for onDeviceFrame, and starts scanning. showTimeTip opens the QR capture
 * screen for a result delivered back to this fragment.
 */
package com.dj.djmclient.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dj.djmclient.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmclient.zxing.activity.WeChatCaptureActivity;
import com.dj.djmshare_dy.R;

import ble.BleManager;
import ble.BleManagerHolder;
import util.HexParser;
import util.PrefsStore;

public abstract class BaseDjmFragment extends Fragment {
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(getLayoutId(), container, false);
        initView();
        initListener();
        initData();
        // Runs last, after the views are bound, so a subclass that connects here already has views
        // that incoming frames can update.
        initDevice();
        return contentView;
    }

    /**
     * Null until onCreateView has run, so subclasses read it only from initView onward.
     */
    public View getContentView() {
        return contentView;
    }

    protected abstract int getLayoutId();

    public void initView() {
    }

    public void initListener() {
    }

    public void initData() {
    }

    public void initDevice() {
    }

    protected void resetSession(int intentFlag) {
    }

    /** Connects the device named by the stored device_code; each notification goes to onDeviceFrame as hex. */
    protected void connectDevice() {
        BleManager bleManager = BleManagerHolder.getInstance(getActivity());
        // Name and listener are set before startScan is called, so the first notification is
        // already routed to onDeviceFrame.
        bleManager.setDeviceName(PrefsStore.get("device_code"));
        bleManager.setOnBleListener(new BleManager.BleListener() {
            @Override
            public void onResponse(byte[] response) {
                // Subclasses only ever see hex strings; the empty callbacks below ignore scan,
                // service and connection events.
                onDeviceFrame(HexParser.toHex(response));
            }

            @Override
            public void onBleStopped() {
            }

            @Override
            public void onServicesReady() {
            }

            @Override
            public void onDisconnect() {
            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {
            }

            @Override
            public void onScanOvertime() {
            }

            @Override
            public void onStart() {
            }
        });
        bleManager.startScan();
    }

    /**
     * The default drops every frame; a subclass overrides it to parse.
     */
    protected void onDeviceFrame(String hex) {
    }

    public void openConnectSetting(Context context) {
        context.startActivity(new Intent(context, DjmBluetoothActivity.class));
    }

    // Asks for an order QR code; the capture screen answers 17 to request 16 on this fragment.
    public void showTimeTip(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.djm_no_treatment_time)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, WeChatCaptureActivity.class);
                        intent.putExtra("tip_string", getString(R.string.please_scan_order_QR_code));
                        intent.putExtra("isValidateNoScreen", true);
                        // Called on the fragment rather than the activity, so the result comes
                        // back to this fragment's onActivityResult.
                        startActivityForResult(intent, 16);
                    }
                })
                .show();
    }
}
