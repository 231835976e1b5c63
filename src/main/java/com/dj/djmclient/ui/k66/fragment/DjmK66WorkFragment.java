/*
 * Drives a two-channel device over Bluetooth LE and keeps a session record of what the user set.
 * The user picks channel id 1 or 6, a waveform from 1 to 3, and a strength and stall level per
 * channel. Pressing start sends waveform, level and switch-on commands for both channels and
 * starts the countdown timer. Later changes are sent only while output is running. Value changes
 * and timer ticks feed three step-chart point lists that are written into a DjmOperationRecord:
 * inserted at second 1, updated every 20 seconds, and completed when time runs out or the
 * finishing activity is destroyed. Incoming notifications are split on the 55AA marker and passed
 * to ResponseFrame; only the version frame is acted on.
 */
package com.dj.djmclient.ui.k66.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import ble.BleManager;
import ble.BleManagerHolder;

import callback.TimerListener;

import com.dj.djmclient.base.BaseDjmFragment;
import com.dj.djmclient.ui.record.bean.DjmOperationRecord;
import com.dj.djmclient.ui.record.bean.Points;
import com.dj.djmclient.ui.setting.activity.DjmAboutActivity;
import com.dj.djmclient.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmclient.ui.setting.fragment.DjmSetFragment;
import com.dj.djmshare_dy.R;
import com.google.gson.Gson;

import command.K66Command;

import db.RecordDao;

import dialog.ConnectDialog;
import dialog.ExitDialog;

import java.util.ArrayList;

import model.ChannelSetting;

import parser.FrameListener;
import parser.ResponseFrame;

import protocol.DeviceCommand;

import timer.OperationTimer;

import util.DeviceHelper;
import util.EventManager;
import util.HexParser;
import util.LogUtil;
import util.PrefsStore;
import util.TimeFormat;
import util.ToastUtil;

/**
 * Implements the click, frame, timer, event and connect-dialog callbacks itself, so one instance
 * receives UI input, parsed frames, timer ticks and retry requests.
 */
public class DjmK66WorkFragment extends BaseDjmFragment
        implements View.OnClickListener,
        FrameListener,
        TimerListener,
        EventManager.Listener,
        ConnectDialog.OnConnectListener {

    /**
     * Set to the newest fragment in initListener and never cleared in this class.
     */
    public static DjmK66WorkFragment instance;
    private OperationTimer timer;
    public BleManager bleClient;
    /**
     * Point recording and the session record read stall and strength from this object, not from
     * the per-channel slots in channels.
     */
    ChannelSetting settings = new ChannelSetting(1, 1);
    /**
     * -1 means no waveform chosen yet; the start button refuses to start while it is below 1.
     * updateModePoint and applyWaveform set it to 1, 2 or 3.
     */
    private int mode = -1;
    /**
     * Holds the channel id sent to the device (1 or 6), not an array index; channelIndex converts
     * it.
     */
    private int channel = 1;
    /**
     * Each point has x = elapsed seconds and y = the value at that time; the lists are recreated
     * in initData and resetSession and serialized to JSON into the record.
     */
    public ArrayList<Points> stallPoints = null;
    public ArrayList<Points> strengthPoints = null;
    public ArrayList<Points> modePoints = null;
    /**
     * Slot 0 belongs to channel id 1 and slot 1 to channel id 6, matching channelIndex(channel) -
     * 1.
     */
    private ChannelSetting[] channels = new ChannelSetting[]{
            new ChannelSetting(1, 1, 1, 1),
            new ChannelSetting(6, 1, 1, 1)
    };
    private DjmOperationRecord record;
    /**
     * Off commands of the latest start, replayed when output stops.
     */
    ArrayList<byte[]> pendingCommands = new ArrayList<byte[]>();
    /**
     * Tail of the previous notification after its last 55AA marker; onResponse prefixes it to the
     * leading piece of the next notification.
     */
    String pendingBuffer = "";
    /**
     * True from start until stop, countdown end or disconnect; waveform and level changes are sent
     * to the device only while it is true.
     */
    boolean running = false;
    /**
     * Runs on the main looper, so the check and send happen off the sender's thread.
     */
    public Handler versionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            // Re-queries the version only while software_version is still empty; onFrame fills it
            // when the reply arrives, which stops further queries.
            if (message.what == 4100) {
                try {
                    // 尚未读到版本号时重新查询
                    if (TextUtils.isEmpty(PrefsStore.get("software_version"))) {
                        sendBytes(DeviceCommand.QUERY_VERSION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private TextView strengthLabel;
    private TextView stallLabel;
    private ImageButton strengthReduceButton;
    private ImageButton strengthAddButton;
    private TextView strengthText;
    private ImageButton stallReduceButton;
    private ImageButton stallAddButton;
    private TextView stallText;
    private ImageButton switchButton;
    private ImageButton backButton;
    private Button modeOneButton;
    private Button modeTwoButton;
    private Button modeThreeButton;
    private TextView timeText;
    private RadioGroup channelGroup;


    @Override
    public void onRetry() {
        // Retry from the connect dialog restarts the scan on the client built in initBluetooth.
        bleClient.startScan();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_k66_work_new;
    }

    /**
     * Creates an empty record and point lists, then shows channel 1's slot and wires the channel
     * radio group so that switching reloads that slot's values.
     */
    @Override
    public void initData() {
        super.initData();
        record = new DjmOperationRecord();
        stallPoints = new ArrayList<Points>();
        strengthPoints = new ArrayList<Points>();
        modePoints = new ArrayList<Points>();

        // 调整通道选择
        refreshChannel();

        channelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    //切换至通道1
                    case R.id.djm_k66_test_rb_handle_01:
                        channel = 1;
                        refreshChannel();
                        break;
                    //切换至通道2
                    case R.id.djm_k66_test_rb_handle_02:
                        // The second handle maps to channel id 6, which channelIndex turns into
                        // slot 1.
                        channel = 6;
                        refreshChannel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void initListener() {
        // The timer is created here; setRemainingTime, the point recorders and the click handler
        // all use it, so they need this to have run first.
        instance = this;
        timer = new OperationTimer(this);
        strengthReduceButton.setOnClickListener(this);
        strengthAddButton.setOnClickListener(this);
        stallReduceButton.setOnClickListener(this);
        stallAddButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        modeOneButton.setOnClickListener(this);
        modeTwoButton.setOnClickListener(this);
        modeThreeButton.setOnClickListener(this);
        // Registers for app events and connect-dialog retries; neither is unregistered in this
        // class.
        EventManager.getInstance().register(this);
        ConnectDialog.setOnConnectListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        strengthLabel = getContentView().findViewById(R.id.djm_dzjjy_phy_tv_label_strength);
        stallLabel = getContentView().findViewById(R.id.djm_dzjjy_phy_tv_label_stall);
        strengthReduceButton = getContentView().findViewById(R.id.djm_dzjjy_phy_ib_strength_reduce);
        strengthAddButton = getContentView().findViewById(R.id.djm_dzjjy_phy_ib_strength_add);
        strengthText = getContentView().findViewById(R.id.tv_k66_fragment_strength);
        stallReduceButton = getContentView().findViewById(R.id.djm_dzjjy_phy_ib_stall_reduce);
        stallAddButton = getContentView().findViewById(R.id.djm_dzjjy_phy_ib_stall_add);
        stallText = getContentView().findViewById(R.id.djm_dzjjy_phy_tv_stall);
        switchButton = getContentView().findViewById(R.id.djm_dzjjy_phy_ib_switch);
        backButton = getContentView().findViewById(R.id.djm_dzjjy_phy_btn_back);
        modeOneButton = getContentView().findViewById(R.id.btn_k66_fragment_mode_one);
        modeTwoButton = getContentView().findViewById(R.id.btn_k66_fragment_mode_two);
        modeThreeButton = getContentView().findViewById(R.id.btn_k66_fragment_mode_three);
        timeText = getContentView().findViewById(R.id.djm_dzjjy_phy_tv_time);
        channelGroup = getContentView().findViewById(R.id.rg_k66_channel_select);
    }

    /**
     * Maps channel id 1 to 1 and 6 to 2; callers subtract 1 to index channels. Only 1 and 6 have a
     * slot; the 0 returned otherwise would make position - 1 equal -1.
     */
    private int channelIndex(int channelId) {
        if (channelId == 1) {
            return 1;
        } else if (channelId == 6) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Flag 0 starts a fresh session with 1800 seconds stored in prefs; any other flag keeps the
     * stored remaining time. Both paths mark the record not uploaded and start a new record and
     * empty point lists.
     */
    @Override
    protected void resetSession(int intentFlag) {
        super.resetSession(intentFlag);
        // Example: flag 0 stores "1800", parses it back to 1800, and the time text shows
        // TimeFormat.format(1800). If the stored value is not a decimal integer, parseInt throws.
        if (intentFlag == 0) {
            PrefsStore.put("remaining_time", "1800");
            setRemainingTime(Integer.parseInt(PrefsStore.get("remaining_time")));
            PrefsStore.put("record_isupload", "false");
        } else {
            setRemainingTime(Integer.parseInt(PrefsStore.get("remaining_time")));
        }
        // Repeats the flag-0 write, so the flag is reset on both paths.
        PrefsStore.put("record_isupload", "false");
        record = new DjmOperationRecord();
        stallPoints = new ArrayList<Points>();
        strengthPoints = new ArrayList<Points>();
        modePoints = new ArrayList<Points>();
    }

    @Override
    public void onSetting(Context context) {
        openConnectSetting(context);
    }


    public int getRemainingTime() {
        return timer.getRemainingTime();
    }

    /**
     * Sets the countdown, refreshes the timer and the label, then zeroes elapsed time so the next
     * session's point x values start over.
     */
    public void setRemainingTime(int value) {
        timer.setRemainingTime(value);
        timer.refresh();
        timeText.setText(TimeFormat.format(value));
        // 重置当前时间
        timer.resetElapsed();
    }

    /*
     * 记录升力变化点
     *
     * */
    private void recordStallPoint() {

        // Points are added only once at least one second has elapsed.
        if (timer.getElapsedTime() >= 1) {
            // 值发生变化时，先补一个沿用旧值的点，使折线呈阶梯状
            if (stallPoints.size() > 1 && ((int) stallPoints.get(stallPoints.size() - 1).getY() != settings.getStall() &&
                    (int) stallPoints.get(stallPoints.size() - 1).getX() != timer.getElapsedTime())) {
                // Adds a step corner when the list already has more than one point and both the
                // last y and the last x differ from now. Example: last point (30, 2), now 45 s
                // with stall 3 gives (45, 2) then (45, 3).
                Points p = new Points();
                p.setX(timer.getElapsedTime());
                p.setY(stallPoints.get(stallPoints.size() - 1).getY());
                stallPoints.add(p);
            }
            //  默认
            Points p = new Points();
            // The current value is always appended, even when it equals the last y; the callers
            // that snapshot the lists drop such duplicates first.
            p.setX(timer.getElapsedTime());
            p.setY(settings.getStall());
            stallPoints.add(p);
        }
    }

    /*
     * 记录强度变化点
     *
     * */
    private void recordStrengthPoint() {

        if (timer.getElapsedTime() >= 1) {
            // 值发生变化时，先补一个沿用旧值的点，使折线呈阶梯状
            if (strengthPoints.size() > 1 && ((int) strengthPoints.get(strengthPoints.size() - 1).getY() != settings.getStrength() &&
                    (int) strengthPoints.get(strengthPoints.size() - 1).getX() != timer.getElapsedTime())) {
                Points p = new Points();
                p.setX(timer.getElapsedTime());
                p.setY(strengthPoints.get(strengthPoints.size() - 1).getY());
                strengthPoints.add(p);
            }
            // 默认情况，直接加入当前点
            Points p = new Points();
            p.setX(timer.getElapsedTime());
            p.setY(settings.getStrength());
            strengthPoints.add(p);
        }
    }

    /*
     * 记录模式变化点
     *
     * */
    private void recordModePoint() {

        // Unlike the stall and strength recorders, this one is gated on remaining time rather than
        // elapsed time.
        if (timer.getRemainingTime() >= 1) {
            // 值发生变化时，先补一个沿用旧值的点，使折线呈阶梯状
            if (modePoints.size() > 1 && ((int) modePoints.get(modePoints.size() - 1).getY() != mode &&
                    (int) modePoints.get(modePoints.size() - 1).getX() != timer.getElapsedTime())) {
                // Same step corner as recordStallPoint, comparing against the current mode.
                Points p = new Points();
                p.setX(timer.getElapsedTime());
                p.setY(modePoints.get(modePoints.size() - 1).getY());
                modePoints.add(p);
            }
            // 默认情况，直接加入当前点
            Points p = new Points();
            p.setX(timer.getElapsedTime());
            p.setY(mode);
            modePoints.add(p);
        }
    }

    /*
     * 初始化蓝牙，并启动扫描
     *
     * */
    private void initBluetooth() {
        // Gets the shared client from BleManagerHolder, sets the names it matches (device_code
        // from prefs and "K6"), attaches the listener and starts scanning.
        bleClient = BleManagerHolder.getInstance(getActivity());
        bleClient.setDeviceName(PrefsStore.get("device_code"));
        bleClient.setDeviceNameAlt("K6");
        bleClient.setOnBleListener(new BleManager.BleListener() {

            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                ConnectDialog.dismiss();
                // Stores the MAC without colons in upper case; for example "aa:bb:cc:dd:ee:ff"
                // becomes "AABBCCDDEEFF".
                PrefsStore.put("device_id", device.getAddress().replace(":", "").toUpperCase());
                LogUtil.d("test", "DEVICE_ID------------------" + PrefsStore.get("device_id"));
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.handler.sendEmptyMessage(458753);

                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524289);
                }
                DeviceHelper.onConnected(getActivity());
                ToastUtil.show(getContext(), getString(R.string.Bluetooth_connection_success));
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393222);
                }
                // Asks for the firmware version right after connecting; the reply arrives as a
                // command "18" frame in onFrame.
                sendBytes(DeviceCommand.QUERY_VERSION);
            }

            @Override
            public void onDisconnect() {
                // Clears the device id, shop name and version in prefs, shows the connect dialog,
                // and tells any open about, settings and Bluetooth screens through their handlers.
                PrefsStore.put("device_id", "");
                PrefsStore.put("device_shop_name", "");
                //  断开成功
                if (getActivity() != null) {
                    ConnectDialog.show(getActivity());
                }
                PrefsStore.put("software_version", "");
                if (DjmAboutActivity.instance != null) {
                    DjmAboutActivity.instance.handler.sendEmptyMessage(458755);
                }
                if (DjmSetFragment.instance != null) {
                    DjmSetFragment.instance.handler.sendEmptyMessage(524290);
                }
                // 断开连接时更改启动键的背景
                switchButton.setBackgroundResource(R.drawable.djm_main_d1_start_bg_nor);
                ToastUtil.show(getContext(), getString(R.string.Bluetooth_disconnected));
                // Stops output state and the timer locally; no switch-off commands are sent here.
                running = false;
                // 断开连接时关闭计时器
                timer.stop();
                if (DjmBluetoothActivity.instance != null) {
                    DjmBluetoothActivity.instance.handler.sendEmptyMessage(393220);
                }
            }

            @Override
            public void onResponse(byte[] value) {
                // 1. 接收到的数据转hex格式
                String result = HexParser.toHex(value);
                result = result.trim();
                LogUtil.d("test", "  收到蓝牙消息  " + result);

                // Spaces are removed so the marker can match; each piece after the first is one
                // frame body without its marker. A notification that is exactly "55AA" splits to
                // an empty array, which the next check skips, leaving pendingBuffer unchanged.
                String[] pieces = result.replace(" ", "").split("55AA");
                // An empty result splits to one empty piece, so the leading branch is skipped and
                // pendingBuffer becomes empty.
                if (pieces.length > 0) {
                    String leadingPiece = pieces[0];
                    if (!TextUtils.isEmpty(leadingPiece)) {
                        // 与上次残留的数据拼接成完整的包
                        String joined = "55AA" + pendingBuffer + leadingPiece;
                        // Example: pendingBuffer "0112" and notification "3455AA0218" give pieces
                        // ["34", "0218"]. The joined string "55AA011234" splits to ["", "011234"],
                        // so "55AA011234" is parsed.
                        String[] joinedPieces = joined.split("55AA");
                        // Two pieces means the joined text holds no marker besides the prefix.
                        if (joinedPieces.length == 2) {
                            joined = "55AA" + joinedPieces[1];
                            ResponseFrame.parse(joined, DjmK66WorkFragment.this);
                        } else if (joinedPieces.length == 3) {
                            // Three pieces means a marker formed inside the joined text; only the
                            // part after it is parsed.
                            joined = "55AA" + joinedPieces[2];
                            ResponseFrame.parse(joined, DjmK66WorkFragment.this);
                        }
                    }
                    // 遍历
                    for (int j = 1; j < pieces.length; j++) {
                        // Each later piece gets its marker back and is parsed. The last piece is
                        // parsed here even if incomplete, and is also kept below.
                        String frame = "55AA" + pieces[j];
                        ResponseFrame.parse(frame, DjmK66WorkFragment.this);
                    }
                    // Replaces the buffer rather than appending. When there is no marker the whole
                    // text becomes the buffer.
                    pendingBuffer = pieces[pieces.length - 1];
                }
            }

            @Override
            public void onScanOvertime() {
                // A scan timeout shows the connect dialog again so the user can retry through
                // onRetry.
                LogUtil.d("TAG", "---连接超时");
                if (getActivity() != null) {
                    ConnectDialog.show(getActivity());
                }
            }

            @Override
            public void onBleStopped() {
            }

            @Override
            public void onServicesReady() {
            }

            @Override
            public void onStart() {
            }

        });
        bleClient.startScan();
    }

    public void restartScan() {
        if (bleClient != null) {
            bleClient.startScan();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void initDevice() {
        // Labels start at "1%" and "1" before any channel values are shown.
        strengthText.setText("1%");
        stallText.setText("1");
        try {
            initBluetooth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 最基本的写入
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private synchronized void writeBytes(byte[] send) {

        // The method is synchronized on the fragment, so the sending threads write one at a time,
        // each waiting 80 ms first. The lock does not keep the order in which sendBytes was
        // called.
        try {
            Thread.sleep(80);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            if (bleClient != null) {
                bleClient.writeData(send);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each command gets its own thread, so the caller never waits on the 80 ms spacing.
     */
    public void sendBytes(final byte[] bytes) {
        try {
            new Thread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                public void run() {
                    writeBytes(bytes);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears running, resets the start icon, stops the timer and sends the switch-off commands
     * queued at the last start.
     */
    public void stopOutput() {
        running = false;
        switchButton.setBackgroundResource(R.drawable.djm_main_d1_start_bg_nor);
        timer.stop();
        for (int i = 0; i < pendingCommands.size(); i++) {
            sendBytes(pendingCommands.get(i));
        }
    }

    /**
     * Records a mode point only when the mode actually changes to 1, 2 or 3; other values are
     * ignored.
     */
    private void updateModePoint(int newMode) {
        switch (newMode) {
            case 1: {
                if (mode != 1) {
                    mode = 1;
                    recordModePoint();
                }
                break;
            }
            case 2: {
                if (mode != 2) {
                    mode = 2;
                    recordModePoint();
                }
                break;
            }
            case 3: {
                if (mode != 3) {
                    mode = 3;
                    recordModePoint();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets the selected slot's waveform and the shared mode, sends a waveform command only while
     * running, and highlights one of the three buttons. Values outside 1 to 3 change nothing.
     */
    private void applyWaveform(int waveform) {
        int position = channelIndex(channel);
        switch (waveform) {
            case 1:
                mode = 1;
                channels[position - 1].setWaveform(mode);
                // While stopped the choice is only stored; the start loop sends each slot's
                // waveform.
                if (running) {
                    sendBytes(K66Command.buildWaveform(K66Command.encodeChannel(channel), mode));
                }
                modeOneButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_sel);
                modeTwoButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_nor);
                modeThreeButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_nor);
                break;
            case 2:
                mode = 2;
                channels[position - 1].setWaveform(mode);
                if (running) {
                    sendBytes(K66Command.buildWaveform(K66Command.encodeChannel(channel), mode));
                }
                modeOneButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_nor);
                modeTwoButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_sel);
                modeThreeButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_nor);
                break;
            case 3:
                mode = 3;
                channels[position - 1].setWaveform(mode);
                if (running) {
                    sendBytes(K66Command.buildWaveform(K66Command.encodeChannel(channel), mode));
                }
                modeOneButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_nor);
                modeTwoButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_nor);
                modeThreeButton.setBackgroundResource(R.drawable.djm_smy_btn_ion_sel);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the selected slot into the UI: it stores the channel id in the slot, re-applies its
     * waveform (which also sets mode), shows its levels, and sends them if running.
     */
    private void refreshChannel() {
        int position = channelIndex(channel);
        // The start loop builds commands from each slot's stored position, which this line writes
        // for the selected slot.
        channels[position - 1].setPosition(channel);
        applyWaveform(channels[position - 1].getWaveform());
        strengthText.setText(channels[position - 1].getStrength() + "%");
        stallText.setText("" + channels[position - 1].getStall());
        if (running) {
            sendBytes(K66Command.buildLevel(K66Command.encodeChannel(channels[position - 1].getPosition()), channels[position - 1].getStrength(), channels[position - 1].getStall()));
        }
    }

    @Override
    public void onClick(View v) {

        // Level buttons need a ready BLE service; the start button walks through Bluetooth,
        // connection, timer and mode checks before toggling output.
        switch (v.getId()) {
            case R.id.djm_dzjjy_phy_btn_back: {
                // While time remains, leaving goes through ExitDialog; otherwise the activity
                // finishes at once.
                if (getRemainingTime() > 0) {
                    // 退出确认
                    ExitDialog.show(getActivity());
                } else {
                    getActivity().finish();
                }
                break;
            }
            case R.id.btn_k66_fragment_mode_one: {
                // updateModePoint must run before applyWaveform, because applyWaveform sets mode
                // and the change check would then see no change.
                updateModePoint(1);
                applyWaveform(1);
                break;
            }
            case R.id.btn_k66_fragment_mode_two: {
                updateModePoint(2);
                applyWaveform(2);
                break;
            }
            case R.id.btn_k66_fragment_mode_three: {
                updateModePoint(3);
                applyWaveform(3);
                break;
            }
            case R.id.djm_dzjjy_phy_ib_strength_reduce: {
                if (bleClient.isServiceReady()) {
                    // Steps the selected slot by 1; this code applies no bounds of its own.
                    channels[channelIndex(channel) - 1].setStrength(channels[channelIndex(channel) - 1].getStrength() - 1);
                    strengthText.setText(channels[channelIndex(channel) - 1].getStrength() + "%");
                    if (running) {
                        // Level changes are written directly on the UI thread, without the 80 ms
                        // spacing or lock used by sendBytes.
                        bleClient.writeData(K66Command.buildLevel(K66Command.encodeChannel(channel), channels[channelIndex(channel) - 1].getStrength(), channels[channelIndex(channel) - 1].getStall()));
                        recordStrengthPoint();
                    }
                } else {
                    ToastUtil.show(getContext(), getString(R.string.Bluetooth_disconnect));
                }
                break;
            }
            case R.id.djm_dzjjy_phy_ib_strength_add: {
                if (bleClient.isServiceReady()) {
                    channels[channelIndex(channel) - 1].setStrength(channels[channelIndex(channel) - 1].getStrength() + 1);
                    strengthText.setText(channels[channelIndex(channel) - 1].getStrength() + "%");
                    if (running) {
                        bleClient.writeData(K66Command.buildLevel(K66Command.encodeChannel(channel), channels[channelIndex(channel) - 1].getStrength(), channels[channelIndex(channel) - 1].getStall()));
                        recordStrengthPoint();
                    }
                } else {
                    ToastUtil.show(getContext(), getString(R.string.Bluetooth_disconnect));
                }
                break;
            }
            case R.id.djm_dzjjy_phy_ib_stall_reduce: {
                if (bleClient.isServiceReady()) {
                    channels[channelIndex(channel) - 1].setStall(channels[channelIndex(channel) - 1].getStall() - 1);
                    stallText.setText("" + channels[channelIndex(channel) - 1].getStall());
                    if (running) {
                        bleClient.writeData(K66Command.buildLevel(K66Command.encodeChannel(channel), channels[channelIndex(channel) - 1].getStrength(), channels[channelIndex(channel) - 1].getStall()));
                        recordStallPoint();
                    }
                } else {
                    ToastUtil.show(getContext(), getString(R.string.Bluetooth_disconnect));
                }
                break;
            }
            case R.id.djm_dzjjy_phy_ib_stall_add: {
                if (bleClient.isServiceReady()) {
                    channels[channelIndex(channel) - 1].setStall(channels[channelIndex(channel) - 1].getStall() + 1);
                    stallText.setText("" + channels[channelIndex(channel) - 1].getStall());
                    if (running) {
                        bleClient.writeData(K66Command.buildLevel(K66Command.encodeChannel(channel), channels[channelIndex(channel) - 1].getStrength(), channels[channelIndex(channel) - 1].getStall()));
                        recordStallPoint();
                    }
                } else {
                    ToastUtil.show(getContext(), getString(R.string.Bluetooth_disconnect));
                }
                break;
            }
            case R.id.djm_dzjjy_phy_ib_switch: {
                // Order of checks: Bluetooth on, service ready, timer ready, waveform chosen; only
                // then does the press toggle output.
                if (!bleClient.isBluetoothEnabled()) {
                    // 未打开蓝牙
                    bleClient.startScan();
                } else if (!bleClient.isServiceReady()) {
                    if (getActivity() != null) {
                        if (bleClient.isScanning()) {
                            ToastUtil.show(getContext(), getString(R.string.connecting));

                        } else {
                            ConnectDialog.show(getActivity());
                        }
                    }
                    break;
                } else if (!timer.isReady()) {
                    showTimeTip(getActivity());
                    break;
                } else if (mode < 1) {
                    // mode is still -1 until a waveform has been applied.
                    ToastUtil.show(getContext(), getString(R.string.k66_mode_tip));
                } else {
                    // The first press starts output and the next press stops it.
                    if (!running) {
                        running = true;
                        switchButton.setBackgroundResource(R.drawable.djm_main_d1_start_bg_pre);
                        timer.start();
                        // Rebuilds the switch-off list so that stop matches the slots started this
                        // time.
                        pendingCommands.clear();
                        // For each of the two slots, sends waveform, level and switch-on (six
                        // writes in total, each on its own thread) and queues one switch-off, so
                        // pendingCommands ends with 2 entries.
                        for (int i = 0; i < channels.length; i++) {
                            sendBytes(K66Command.buildWaveform(K66Command.encodeChannel(channels[i].getPosition()), channels[i].getWaveform()));
                            sendBytes(K66Command.buildLevel(K66Command.encodeChannel(channels[i].getPosition()), channels[i].getStrength(),
                                    channels[i].getStall()));
                            sendBytes(K66Command.buildSwitch(K66Command.encodeChannel(channels[i].getPosition()), 1));
                            // 停止时要发送的关闭指令
                            pendingCommands.add(K66Command.buildSwitch(K66Command.encodeChannel(channels[i].getPosition()), 0));
                        }
                    } else {
                        // A press while running stops output and replays the queued switch-off
                        // commands.
                        stopOutput();
                    }
                    break;
                }
            }
            default:
                break;
        }
    }


    @Override
    public void onRemainingTime(final int remaining) {
        // Timer ticks come off the UI thread and are posted to it. If the fragment has no
        // activity, getActivity() is null and the outer catch absorbs the NullPointerException.
        try {
            getActivity().runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // At zero or below the session ends. Output is switched off only if it was
                    // running, but the record is finalized either way.
                    if (remaining <= 0) {
                        if (running) {
                            switchButton.setBackgroundResource(R.drawable.djm_main_d1_start_bg_nor);
                            timeText.setText(TimeFormat.format(remaining));
                            ToastUtil.show(getContext(), getString(R.string.finish_tip));
                            running = false;
                            // 运行结束时关闭计时器
                            timer.stop();
                            for (int i = 0; i < pendingCommands.size(); i++) {
                                sendBytes(pendingCommands.get(i));
                            }
                        }
                        // 无论是否仍在运行，都保存记录
                        record.setCid(PrefsStore.get("record_cid"));
                        // Fills the summary fields: stall goes to level, mode to project, and
                        // strength to vacuo.
                        record.setTime(String.valueOf(timer.getElapsedTime()));
                        record.setLevel(String.valueOf(settings.getStall()));
                        record.setProject(String.valueOf(mode));
                        record.setVacuo(String.valueOf(settings.getStrength()));

                        // Drops a trailing point when the last two already equal the current
                        // value, then appends the current one. Example: (1, 2), (20, 2) with stall
                        // 2 at 40 s becomes (1, 2), (40, 2).
                        if (stallPoints.size() >= 2 && ((int) stallPoints.get(stallPoints.size() - 1).getY() == settings.getStall() &&
                                (int) stallPoints.get(stallPoints.size() - 2).getY() == settings.getStall())) {
                            stallPoints.remove(stallPoints.size() - 1);
                        }
                        recordStallPoint();
                        // The stall history goes into the mode field, the strength history into
                        // location, and the mode history into program.
                        record.setMode(new Gson().toJson(stallPoints));

                        if (strengthPoints.size() >= 2 && ((int) strengthPoints.get(strengthPoints.size() - 1).getY() == settings.getStrength() &&
                                (int) strengthPoints.get(strengthPoints.size() - 2).getY() == settings.getStrength())) {
                            strengthPoints.remove(strengthPoints.size() - 1);
                        }
                        recordStrengthPoint();
                        record.setLocation(new Gson().toJson(strengthPoints));


                        if (modePoints.size() >= 2 && ((int) modePoints.get(modePoints.size() - 1).getY() == mode &&
                                (int) modePoints.get(modePoints.size() - 2).getY() == mode)) {
                            modePoints.remove(modePoints.size() - 1);
                        }
                        recordModePoint();
                        record.setProgram(new Gson().toJson(modePoints));

                        // Completes the stored record with the final state.
                        RecordDao.complete(getContext(), record);

                        // 重置当前时间
                        timer.resetElapsed();
                        // Elapsed time is zeroed before finish, so later reads of elapsed time
                        // start from 0.
                        timer.finish();
                    }
                    // 倒计时时间
                    try {
                        // Runs on every tick, so the label follows the countdown down to the final
                        // value.
                        timeText.setText(TimeFormat.format(remaining));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOperatorTime(final int time) {
        // Posts to the UI thread and skips ticks that arrive while the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void run() {
                // Second 1 seeds each list with one starting point and inserts a new record.
                if (time == 1) { // 开始点
                    LogUtil.d("returnOperatorTime", "returnOperatorTime保存开始点");
                    Points stallPoint = new Points();
                    stallPoint.setX(time);
                    stallPoint.setY(settings.getStall());
                    stallPoints.add(stallPoint);

                    Points strengthPoint = new Points();
                    strengthPoint.setX(time);
                    strengthPoint.setY(settings.getStrength());
                    strengthPoints.add(strengthPoint);

                    Points modePoint = new Points();
                    modePoint.setX(time);
                    modePoint.setY(mode);
                    modePoints.add(modePoint);


                    String name = PrefsStore.get("djm_emp_name");
                    String uniquenumber = PrefsStore.get("djm_uniquenumber");
                    name = TextUtils.isEmpty(name) ? "0" : name;
                    uniquenumber = TextUtils.isEmpty(uniquenumber) ? "0" : uniquenumber;

                    // Empty operator name and unique number are stored as "0"; the other fields
                    // come from prefs as stored.
                    record.setCustomerID(PrefsStore.get("client_id"));
                    record.setOrdernumber(PrefsStore.get("verification"));
                    record.setOptionname(name);
                    record.setOpid(uniquenumber);
                    record.setClientname(PrefsStore.get("client_name"));
                    record.setShopid(PrefsStore.get("shopid"));
                    record.setNumber(PrefsStore.get("consumable_number"));
                    record.setTime(String.valueOf(time));
                    record.setDate(String.valueOf(System.currentTimeMillis()));
                    record.setProject(String.valueOf(mode));
                    // At insert the history fields hold single points serialized as JSON objects;
                    // later updates replace them with JSON arrays.
                    record.setProgram(new Gson().toJson(modePoint));
                    record.setLevel(String.valueOf(settings.getStall()));
                    record.setMode(new Gson().toJson(stallPoint));
                    record.setVacuo(String.valueOf(settings.getStrength()));
                    record.setLocation(new Gson().toJson(strengthPoint));

                    record.setDeviceid(PrefsStore.get("device_id"));
                    record.setDevicecode(PrefsStore.get("device_code"));
                    RecordDao.insert(getContext(), record);
                }
                // Every 20 seconds the record is refreshed with compacted histories, as in
                // onRemainingTime.
                if (time % 20 == 0) { //统计数据每间隔20秒存一次数据
                    // 0 is the only multiple of 20 below 20, so a tick at time 0 is skipped.
                    if (time < 20) {
                        return;
                    }

                    if (getActivity() != null && getActivity().getApplicationContext() != null) {
                        // Reads the record id from prefs before each update.
                        record.setCid(PrefsStore.get("record_cid"));
                    }

                    record.setTime(String.valueOf(time));
                    record.setLevel(String.valueOf(settings.getStall()));
                    record.setProject(String.valueOf(mode));
                    record.setVacuo(String.valueOf(settings.getStrength()));

                    if (stallPoints.size() >= 2 && ((int) stallPoints.get(stallPoints.size() - 1).getY() == settings.getStall() &&
                            (int) stallPoints.get(stallPoints.size() - 2).getY() == settings.getStall())) {
                        stallPoints.remove(stallPoints.size() - 1);
                    }
                    recordStallPoint();
                    record.setMode(new Gson().toJson(stallPoints));

                    if (strengthPoints.size() >= 2 && ((int) strengthPoints.get(strengthPoints.size() - 1).getY() == settings.getStrength() &&
                            (int) strengthPoints.get(strengthPoints.size() - 2).getY() == settings.getStrength())) {
                        strengthPoints.remove(strengthPoints.size() - 1);
                    }
                    recordStrengthPoint();
                    record.setLocation(new Gson().toJson(strengthPoints));


                    if (modePoints.size() >= 2 && ((int) modePoints.get(modePoints.size() - 1).getY() == mode &&
                            (int) modePoints.get(modePoints.size() - 2).getY() == mode)) {
                        modePoints.remove(modePoints.size() - 1);
                    }
                    recordModePoint();
                    record.setProgram(new Gson().toJson(modePoints));
                    // Updates the same record that was inserted at second 1.
                    RecordDao.update(getContext(), record);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Only when the activity is finishing: it releases the shared BLE client and completes
            // the record; a plain fragment teardown does neither.
            if (getActivity().isFinishing()) {//检测当前是否结束掉
                try {
                    if (bleClient != null) {
                        // Releasing the holder before nulling bleClient means restartScan and
                        // sendBytes do nothing afterwards.
                        BleManagerHolder.release();
                        bleClient = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same snapshot and compaction as at countdown end, using the timer's current
                // elapsed time.
                record.setTime(String.valueOf(timer.getElapsedTime()));
                record.setLevel(String.valueOf(settings.getStall()));
                record.setProject(String.valueOf(mode));
                record.setVacuo(String.valueOf(settings.getStrength()));
                if (stallPoints.size() >= 2 && ((int) stallPoints.get(stallPoints.size() - 1).getY() == settings.getStall() &&
                        (int) stallPoints.get(stallPoints.size() - 2).getY() == settings.getStall())) {
                    stallPoints.remove(stallPoints.size() - 1);
                }
                recordStallPoint();
                record.setMode(new Gson().toJson(stallPoints));

                if (strengthPoints.size() >= 2 && ((int) strengthPoints.get(strengthPoints.size() - 1).getY() == settings.getStrength() &&
                        (int) strengthPoints.get(strengthPoints.size() - 2).getY() == settings.getStrength())) {
                    strengthPoints.remove(strengthPoints.size() - 1);
                }
                recordStrengthPoint();
                record.setLocation(new Gson().toJson(strengthPoints));


                if (modePoints.size() >= 2 && ((int) modePoints.get(modePoints.size() - 1).getY() == mode &&
                        (int) modePoints.get(modePoints.size() - 2).getY() == mode)) {
                    modePoints.remove(modePoints.size() - 1);
                }
                recordModePoint();
                record.setProgram(new Gson().toJson(modePoints));
                // Any exception in this path, including a null activity, is caught and printed.
                RecordDao.complete(getContext(), record);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFrame(ResponseFrame frame) {
        if (frame != null) {
            String command = frame.getCommand();
            String value = frame.getValue();
            // Only command "18" is handled; other frames are ignored.
            if (command.equals("18")) {
                try {
                    // The value is parsed as a decimal integer and divided by 10, so "12" is
                    // stored as "1.2". A value that fails to parse is caught and leaves the stored
                    // version unchanged.
                    PrefsStore.put("software_version", String.valueOf(Integer.parseInt(value) / 10.0));
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.handler.sendEmptyMessage(458754);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request and result pair resumes the session with the stored remaining time instead
        // of resetting it to 1800.
        if (requestCode == 16 && resultCode == 17) {
            resetSession(1);
        }
    }
}
