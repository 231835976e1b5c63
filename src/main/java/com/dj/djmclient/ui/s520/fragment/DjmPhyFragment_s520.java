/*
 * Displays device readings that arrive over BLE. initDevice calls connectDevice; each frame comes
 * back through onDeviceFrame as hex and goes to PhyFrameParser. Results come back as message codes
 * on handler, which copies the matching static field or stored preference into its view on the
 * main thread. Version and waiting times are shown once at start and again when their codes
 * arrive. onDestroy drops pending messages, clears instance and releases the BLE holder.
 */
package com.dj.djmclient.ui.s520.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import ble.BleManagerHolder;

import com.dj.djmclient.base.BaseDjmFragment;
import com.dj.djmshare_dy.R;

import protocol.PhyFrameParser;

import util.PrefsStore;

/**
 * Shows what protocol.PhyFrameParser reports from the device, and the waiting times set in
 * DjmSetFragment.
 */
public class DjmPhyFragment_s520 extends BaseDjmFragment {

    /**
     * Null before initView and after onDestroy, so it only points at a fragment whose views are
     * bound.
     */
    public static DjmPhyFragment_s520 instance;

    // Set by the parsers before they post the matching message.
    public static String flowText, beatText, pressureModeText, airPressureText, temperatureText;
    /**
     * Formatted into the djm_phy_motor_position string when code 0x0909 arrives.
     */
    public static int motorPosition;

    private TextView flowView, beatView, pressureModeView, airPressureView, temperatureView,
            motorPositionView, motorResetView, alarmView, versionView, startWaitingView, stepWaitingView;

    /**
     * Bound to the main looper, so views are updated on the UI thread whichever thread posts the
     * message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x0801:
                    flowView.setText(flowText);
                    break;
                case 0x0803:
                    beatView.setText(beatText);
                    break;
                case 0x0804:
                    pressureModeView.setText(pressureModeText);
                    break;
                case 0x0805:
                    airPressureView.setText(airPressureText);
                    break;
                case 0x0806:
                    temperatureView.setText(temperatureText);
                    break;
                case 0x0909:
                    motorPositionView.setText(getString(R.string.djm_phy_motor_position, motorPosition));
                    break;
                case 393250: // = 0x60022, the ns parser's mainboard version
                // Both version codes just reread software_version from PrefsStore rather than
                // carrying the text.
                case 0x60023:
                    showVersion();
                    break;
                case 0x60003:
                    // This class only ever sets alarm text; nothing here clears it, so the last
                    // alarm stays shown.
                    alarmView.setText(R.string.djm_phy_sensor_fault);
                    break;
                case 0x60004:
                    alarmView.setText(R.string.djm_phy_over_temperature);
                    break;
                case 0x60015:
                    motorResetView.setText(R.string.djm_phy_motor_resetting);
                    break;
                case 0x60016:
                    motorResetView.setText(R.string.djm_phy_motor_reset_done);
                    break;
                case 2305:
                    showWaiting();
                    break;
                // Codes not listed here are ignored.
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.djm_s520_fragment_phy;
    }

    @Override
    public void initView() {
        instance = this;
        flowView = getContentView().findViewById(R.id.djm_s520_tv_flow);
        beatView = getContentView().findViewById(R.id.djm_s520_tv_beat);
        pressureModeView = getContentView().findViewById(R.id.djm_s520_tv_pressure_mode);
        airPressureView = getContentView().findViewById(R.id.djm_s520_tv_air_pressure);
        temperatureView = getContentView().findViewById(R.id.djm_s520_tv_temperature);
        motorPositionView = getContentView().findViewById(R.id.djm_s520_tv_motor_position);
        motorResetView = getContentView().findViewById(R.id.djm_s520_tv_motor_reset);
        alarmView = getContentView().findViewById(R.id.djm_s520_tv_alarm);
        versionView = getContentView().findViewById(R.id.djm_s520_tv_version);
        startWaitingView = getContentView().findViewById(R.id.djm_s520_tv_start_waiting);
        stepWaitingView = getContentView().findViewById(R.id.djm_s520_tv_step_waiting);
    }

    @Override
    public void initData() {
        // Runs after initView, so the views exist; stored values appear before any frame arrives.
        showVersion();
        showWaiting();
    }

    @Override
    public void initDevice() {
        // Connecting after the views are bound means the first parsed frame already has somewhere
        // to show.
        connectDevice();
    }

    /** The one place the screen's parser is chosen. */
    @Override
    protected void onDeviceFrame(String hex) {
        PhyFrameParser.parseFrame(hex);
    }

    private void showVersion() {
        // Shows whatever is stored under software_version, with no default applied.
        versionView.setText(getString(R.string.djm_phy_version, PrefsStore.get("software_version")));
    }

    // Defaults as DjmSetFragment shows them.
    private void showWaiting() {
        // With nothing stored this reads "…: 10s" and "…: 5s"; a stored "8" gives "…: 8s".
        startWaitingView.setText(getString(R.string.djm_start_waiting) + ": " + stored("djm_start_waiting", "10") + "s");
        stepWaitingView.setText(getString(R.string.djm_step_waiting) + ": " + stored("djm_step_waiting", "5") + "s");
    }

    private static String stored(String key, String defaultValue) {
        String value = PrefsStore.get(key);
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the default.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drop messages posted before the screen closed: they would read a detached fragment.
        handler.removeCallbacksAndMessages(null);
        // Clearing the static reference stops it from keeping the destroyed fragment and its views
        // alive.
        instance = null;
        // Releases the BleManagerHolder instance that connectDevice used, after the handler and
        // instance are cleared.
        BleManagerHolder.release();
    }
}
