/*
 * Device status screen. Incoming hex frames go from onDeviceFrame to FrameParser.parseFrame. Other
 * code then stores numbers in the public fields and posts a message code to handler through the
 * static instance. Each code rewrites one TextView with a formatted label. Nothing is fetched when
 * a message arrives; state comes only from the fields and from PrefsStore, and onDestroy drops the
 * instance, pending messages and the shared BLE manager together.
 */
package com.dj.djmclient.ui.x2jbs.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import app.protocol.FrameParser;

import ble.BleManagerHolder;

import com.dj.djmclient.base.BaseDjmFragment;
import com.dj.djmshare_dy.R;

import util.PrefsStore;

/**
 * Shows what app.protocol.FrameParser reports from the device.
 */
public class DjmX2JbsPhyFragment extends BaseDjmFragment {

    /**
     * Set in initView and cleared in onDestroy. Senders must check it for null, or they post to a
     * screen that no longer exists.
     */
    public static DjmX2JbsPhyFragment instance;

    /**
     * Writers must set a field before posting its code. The handler reads the field when the
     * message runs, so two quick writes show only the later value.
     */
    public int temperatureA, temperatureB, frequency, intensity;
    public long usedCount, countA, countB;

    private TextView powerText, runText, handleAText, handleBText, temperatureAText, temperatureBText,
            frequencyText, intensityText, usedCountText, fanAText, fanBText, versionText;

    /**
     * Runs on the main looper, so view updates are on the UI thread. Unknown codes fall to default
     * and are ignored.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 393248:
                    showState(powerText, R.string.djm_phy_power, R.string.djm_phy_on);
                    break;
                case 393241:
                    showState(powerText, R.string.djm_phy_power, R.string.djm_phy_off);
                    break;
                // Two codes share each run-state text, so either one produces the same label.
                case 393217:
                case 393218:
                    showState(runText, R.string.djm_phy_run, R.string.djm_phy_started);
                    break;
                case 393219:
                case 393220:
                    showState(runText, R.string.djm_phy_run, R.string.djm_phy_paused);
                    break;
                case 0x60011:
                    showState(handleAText, R.string.djm_phy_handle_a, R.string.djm_phy_connected);
                    break;
                case 0x60012:
                    showState(handleAText, R.string.djm_phy_handle_a, R.string.djm_phy_not_connected);
                    break;
                case 0x60013:
                    showState(handleBText, R.string.djm_phy_handle_b, R.string.djm_phy_connected);
                    break;
                case 0x60014:
                    showState(handleBText, R.string.djm_phy_handle_b, R.string.djm_phy_not_connected);
                    break;
                // The number is formatted into the string resource when the message is handled,
                // not when it is posted.
                case 393224:
                    temperatureAText.setText(getString(R.string.djm_phy_temperature_a, temperatureA));
                    break;
                case 393225:
                    temperatureBText.setText(getString(R.string.djm_phy_temperature_b, temperatureB));
                    break;
                case 393221:
                    frequencyText.setText(getString(R.string.djm_phy_frequency, frequency));
                    break;
                case 393222:
                    intensityText.setText(getString(R.string.djm_phy_intensity, intensity));
                    break;
                case 393223:
                    // usedCount is a long, so the format argument for this resource has to accept
                    // a long value.
                    usedCountText.setText(getString(R.string.djm_phy_used_count, usedCount));
                    break;
                case 393237:
                    showState(fanAText, R.string.djm_phy_fan_a, R.string.djm_phy_on);
                    break;
                case 393238:
                    showState(fanAText, R.string.djm_phy_fan_a, R.string.djm_phy_off);
                    break;
                case 393749:
                    showState(fanBText, R.string.djm_phy_fan_b, R.string.djm_phy_on);
                    break;
                case 393750:
                    showState(fanBText, R.string.djm_phy_fan_b, R.string.djm_phy_off);
                    break;
                // The version is read from PrefsStore each time, so whoever stores
                // software_version must do so before posting this code.
                case 0x60022:
                    showVersion();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.djm_x2jbs_fragment_phy;
    }

    @Override
    public void initView() {
        // Published before the views are looked up. A message handled in between would still find
        // null views, so senders should post only after initView returns.
        instance = this;
        powerText = getContentView().findViewById(R.id.djm_x2jbs_tv_power);
        runText = getContentView().findViewById(R.id.djm_x2jbs_tv_run);
        handleAText = getContentView().findViewById(R.id.djm_x2jbs_tv_handle_a);
        handleBText = getContentView().findViewById(R.id.djm_x2jbs_tv_handle_b);
        temperatureAText = getContentView().findViewById(R.id.djm_x2jbs_tv_temperature_a);
        temperatureBText = getContentView().findViewById(R.id.djm_x2jbs_tv_temperature_b);
        frequencyText = getContentView().findViewById(R.id.djm_x2jbs_tv_frequency);
        intensityText = getContentView().findViewById(R.id.djm_x2jbs_tv_intensity);
        usedCountText = getContentView().findViewById(R.id.djm_x2jbs_tv_used_count);
        fanAText = getContentView().findViewById(R.id.djm_x2jbs_tv_fan_a);
        fanBText = getContentView().findViewById(R.id.djm_x2jbs_tv_fan_b);
        versionText = getContentView().findViewById(R.id.djm_x2jbs_tv_version);
    }

    @Override
    public void initData() {
        // Shows whatever version PrefsStore already holds, before any frame from the device has
        // arrived.
        showVersion();
    }

    @Override
    public void initDevice() {
        // connectDevice comes from BaseDjmFragment; the fragment only chooses to connect as soon
        // as its device step starts.
        connectDevice();
    }

    @Override
    protected void onDeviceFrame(String hex) {
        FrameParser.parseFrame(hex);
    }

    /**
     * labelRes must be a format string with one string argument; stateRes is resolved first and
     * inserted into it, giving for example power plus on.
     */
    private void showState(TextView view, int labelRes, int stateRes) {
        view.setText(getString(labelRes, getString(stateRes)));
    }

    private void showVersion() {
        versionText.setText(getString(R.string.djm_phy_version, PrefsStore.get("software_version")));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drop messages posted before the screen closed: they would read a detached fragment.
        handler.removeCallbacksAndMessages(null);
        // Nulled after the queue is cleared so no new sender can reach the fragment while it is
        // being torn down.
        instance = null;
        // The shared BLE manager is released when this screen dies, so the link does not outlive
        // the fragment that drives it.
        BleManagerHolder.release();
    }
}
