/*
 * Drives the K66 work tab of the main screen under Robolectric with one fake BLE device and a mock
 * backend. It checks the readouts, the frames written to the device, order scanning, the session
 * record and disconnect handling. Each test opens the activity only after the server is started, a
 * first reply is queued, fake BLE is enabled and the device code is stored. The helpers build on
 * each other: connect waits for the one running scan and the version query, order walks the
 * no-time dialog through a scanned code, and start joins both and waits for all start frames.
 * state() folds the visible readouts into one string, such as "00:00 1% 1 1".
 */
package com.dj.djmclient.ui.k66.fragment;

import static com.dj.djmshare_dy.R.id.*;
import static command.K66Command.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.dj.djmclient.ui.k66.activity.DjmK66MainActivity;
import com.dj.djmclient.ui.record.bean.DjmOperationRecord;
import com.dj.djmclient.ui.setting.activity.DjmAboutActivity;
import com.dj.djmclient.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmclient.zxing.activity.WeChatCaptureActivity;
import com.dj.djmshare_dy.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import testutil.Backend;
import testutil.FakeBle;
import testutil.QrCamera;
import util.ByteUtils;
import util.PrefsStore;

/** The K66 work tab of DjmK66MainActivity with one fake K66 device. */
@RunWith(RobolectricTestRunner.class)
public class DjmK66WorkFragmentTest {
    /**
     * Version reply frame that the tests notify; after it, the about screen is expected to show
     * software version 1.2.
     */
    private static final byte[] VERSION_12 = {0x55, (byte) 0xAA, 6, 0, 1, 0x33, 1, 0x18, 0x0C, 0x41, 0x14};
    /**
     * One button both starts a session and, when pressed again mid-session, stops it and writes
     * switch-off frames.
     */
    private static final int START = djm_dzjjy_phy_ib_switch;
    private ActivityController<DjmK66MainActivity> screen;
    private MockWebServer server;
    private Activity k;

    @Before
    public void open() throws Exception {
        server = Backend.start();
        // The settings tab's request on opening takes this first reply, so later replies queued by
        // the tests reach the order lookup.
        server.enqueue(new MockResponse().setBody("{\"success\":false}"));
        FakeBle.enable();
        // Stored before setup so the main screen opens for the K66 device.
        PrefsStore.put("device_code", "K66");
        screen = Robolectric.buildActivity(DjmK66MainActivity.class).setup();
        k = screen.get();
    }

    @After
    public void close() throws Exception {
        Backend.drain(); // the settings tab's request answers while its screen is open
        // The back test has already destroyed the screen itself, so finishing and destroying are
        // skipped there to avoid doing them twice.
        if (!k.isDestroyed()) {
            k.finish();
            screen.pause().stop().destroy();
        }
        server.shutdown();
    }

    @Test
    public void openingHasNoTimeAndAnOrderWithoutTimeGivesNone() throws Exception {
        // Fresh screen: zero time, 1% strength, level 1, and mode button one highlighted.
        assertEquals("00:00 1% 1 1", state());
        // Opening starts exactly one LE scan, and connect() relies on it.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        connect("K66");
        order(null);
        // An order without remaintime leaves the readouts unchanged and stores remaining_time as
        // 0.
        assertEquals("00:00 1% 1 1 0", state() + " " + PrefsStore.get("remaining_time"));
        click(START);
        assertEquals(k.getString(R.string.djm_no_treatment_time), shadowOf(getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void connectingTellsTheScreensAndReadsTheVersion() throws Exception {
        Activity about = Robolectric.setupActivity(DjmAboutActivity.class);
        Activity bt = Robolectric.setupActivity(DjmBluetoothActivity.class);
        BluetoothGatt gatt = connect("K66");
        assertEquals("001122334455 Bluetooth connected Connected", PrefsStore.get("device_id") + " "
                + getTextOfLatestToast() + " " + text(bt, djm_bluetooth_tv_state));
        // On connecting, the device id goes to the backend as the deviceCode query parameter.
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getPath().contains("deviceCode=001122334455"));
        // Index 1 waits only for the first frame after connecting, which must be the version
        // query.
        assertEquals(hex(protocol.DeviceCommand.QUERY_VERSION), written(gatt, 1));
        FakeBle.notify(gatt, VERSION_12);
        assertEquals("Device ID: 001122334455 Software version: 1.2", text(about, djm_about_tv_device_id) + " " + text(about, djm_about_tv_version));
    }

    @Test
    public void modesLevelsAndChannels() throws Exception {
        click(djm_dzjjy_phy_ib_strength_add);
        assertEquals("Bluetooth is not connected", getTextOfLatestToast());
        connect("K66");
        // Mode two, two strength presses (1% to 3%), then level up twice and down once (1 to 3 to
        // 2), so the expected state is "00:00 3% 2 2".
        click(btn_k66_fragment_mode_two, djm_dzjjy_phy_ib_strength_add, djm_dzjjy_phy_ib_strength_add,
                djm_dzjjy_phy_ib_stall_add, djm_dzjjy_phy_ib_stall_add, djm_dzjjy_phy_ib_stall_reduce);
        assertEquals("00:00 3% 2 2", state());
        // Handle 02 shows its own untouched values, and returning to handle 01 restores 3%, level
        // 2 and mode 2, so each handle keeps separate settings.
        click(djm_k66_test_rb_handle_02);
        assertEquals("00:00 1% 1 1", state());
        click(djm_k66_test_rb_handle_01);
        assertEquals("00:00 3% 2 2", state());
    }

    @Test
    public void startWritesEveryChannelCountsDownAndStops() throws Exception {
        BluetoothGatt gatt = connect("K66");
        order("1800");
        click(btn_k66_fragment_mode_three);
        // Another thread holds the fragment instance's monitor for 1.5 s; the start click must
        // still return within 1 s, so the click must not wait on that lock on the main thread.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (DjmK66WorkFragment.instance) { // as a writer does while it spaces its write
                held.countDown();
                try { Thread.sleep(1500); } catch (InterruptedException e) { }
            }
        }).start();
        held.await();
        long clicked = System.nanoTime();
        click(START);
        assertTrue(System.nanoTime() - clicked < 1_000_000_000L);
        // Start writes waveform, level and switch-on for channel 1 (mode three, so waveform 3) and
        // for channel 0x20 (default waveform 1); sorting from index 1 skips the version query and
        // removes thread ordering.
        assertEquals(hex(buildWaveform(1, 3), buildLevel(1, 1, 1), buildSwitch(1, 1),
                buildWaveform(0x20, 1), buildLevel(0x20, 1, 1), buildSwitch(0x20, 1)), sorted(written(gatt, 7), 1));
        seconds(2);
        click(djm_dzjjy_phy_ib_stall_add);
        // A level change mid-session writes only the new level frame for channel 1.
        assertEquals(hex(buildLevel(1, 1, 2)), sorted(written(gatt, 8), 7));
        click(START);
        // The second start press stops both channels.
        assertEquals(hex(buildSwitch(1, 0), buildSwitch(0x20, 0)), sorted(written(gatt, 10), 8));
        seconds(5);
        // Stopped after 2 s: the time holds at 29:58 through 5 more seconds, and level 2 and mode
        // 3 remain.
        assertEquals("29:58 1% 2 3", state());
    }

    @Test
    public void startAsksForTheDeviceWhileNotConnected() {
        click(START);
        // With no device, start only begins a connection attempt; after 10 s a dialog appears, and
        // the next start reports that the device is not connected.
        assertEquals("Connecting…", getTextOfLatestToast());
        seconds(10);
        getLatestAlertDialog().dismiss();
        click(START);
        assertEquals("The device is not connected", shadowOf(getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theSessionIsRecordedThenStartAsksForAnOrder() throws Exception {
        BluetoothGatt gatt = start();
        seconds(1);
        // row() prefixes the finished flag, so "0 1" means unfinished with 1 s recorded.
        assertEquals("0 1", row().getTime());
        seconds(24);
        // At 25 s the record still holds 20, so it is not rewritten every second.
        assertEquals("0 20", row().getTime());
        click(btn_k66_fragment_mode_two);
        // 1 + 24 + 1775 = 1800 s, which is the whole order, so the session ends by itself.
        seconds(1775);
        assertEquals("00:00 The treatment is finished", text(k, djm_dzjjy_phy_tv_time) + " " + getTextOfLatestToast());
        assertTrue(written(gatt, 10).containsAll(hex(buildSwitch(1, 0), buildSwitch(0x20, 0))));
        DjmOperationRecord done = row();
        assertEquals("1 1800", done.getTime());
        // Program points pair elapsed seconds with the mode: mode 1 at 1, 20 and 25 s, then mode 2
        // from the switch at 25 s.
        assertEquals("[{\"x\":1.0,\"y\":1.0},{\"x\":20.0,\"y\":1.0},{\"x\":25.0,\"y\":1.0},{\"x\":25.0,\"y\":2.0}]", done.getProgram());
        order("90");
        click(START);
        seconds(1);
        // A 90 s order shows 01:29 after one second; mode 2 from the last session stays selected.
        assertEquals("01:29 1% 1 2", state());
    }

    @Test
    public void disconnectStopsAndOffersRetryAndSettings() throws Exception {
        Activity bt = Robolectric.setupActivity(DjmBluetoothActivity.class);
        BluetoothGatt gatt = start();
        FakeBle.notify(gatt, VERSION_12);
        FakeBle.disconnect(gatt);
        assertTrue(getLatestAlertDialog().isShowing());
        // Device id and software version are cleared to empty strings, so only the bluetooth
        // screen's "Disconnected" is left in the concatenation.
        assertEquals("Disconnected", PrefsStore.get("device_id") + PrefsStore.get("software_version") + text(bt, djm_bluetooth_tv_state));
        seconds(3);
        // The session stops on disconnect, so 30:00 is still shown after 3 s.
        assertEquals("30:00 1% 1 1", state());
        bt.findViewById(djm_bluetooth_btn_search).performClick();
        gatt = connect("K66");
        // Reconnecting after a new search closes the disconnect dialog.
        assertFalse(getLatestAlertDialog().isShowing());
        FakeBle.disconnect(gatt);
        // -1 is the dialog's positive button (retry), which must leave one scan running for the
        // next connect; -2, the negative button, opens the bluetooth settings screen.
        press(-1);
        FakeBle.disconnect(connect("K6"));
        press(-2);
        assertTrue(shadowOf(k).getNextStartedActivity().getComponent().getClassName().endsWith("DjmBluetoothActivity"));
    }

    @Test
    public void backAsksAndClosingReleasesAndCompletes() throws Exception {
        BluetoothGatt gatt = start();
        seconds(3);
        click(djm_dzjjy_phy_btn_back);
        press(-1);
        assertTrue(k.isFinishing());
        screen.pause().stop().destroy();
        // Destroying the screen closes the GATT and marks the record finished with 3 s.
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("1 3", row().getTime());
        Robolectric.setupActivity(DjmBluetoothActivity.class).findViewById(djm_bluetooth_btn_search).performClick();
        // After closing, a search from the bluetooth screen leaves no scan callback registered.
        assertEquals(0, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
    }

    /**
     * Waits for the version query, so that the indexes callers pass to written() and sorted()
     * count from the frames after it.
     */
    private BluetoothGatt connect(String name) throws Exception {
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        BluetoothGatt gatt = FakeBle.connectReady(FakeBle.advertise(name));
        written(gatt, 1);
        return gatt;
    }

    /**
     * Waits for seven frames: the version query and the six start frames for both channels.
     */
    private BluetoothGatt start() throws Exception {
        BluetoothGatt gatt = connect("K66");
        order("1800");
        click(START);
        written(gatt, 7);
        return gatt;
    }

    /** Start with no time shows the time tip, whose order scan is answered with the remaintime (no orderMap for null). */
    private void order(String remaintime) throws Exception {
        click(START);
        assertEquals(k.getString(R.string.djm_no_treatment_time), shadowOf(getLatestAlertDialog()).getMessage().toString());
        // The positive button launches the scanner, whose intent is taken as the next started
        // activity.
        press(-1);
        Intent scan = shadowOf(k).getNextStartedActivity();
        Backend.drain(); // the settings tab's request takes the first answer
        server.enqueue(new MockResponse().setBody(remaintime == null ? "{\"success\":true,\"data\":{}}"
                : "{\"success\":true,\"data\":{\"orderMap\":{\"remaintime\":\"" + remaintime + "\",\"verification\":\"V1\"}}}"));
        WeChatCaptureActivity capture = QrCamera.open(scan);
        QrCamera.scan(capture, "ORDER1");
        // Hands the scanner's result code back to the activity as if the scanner had returned.
        shadowOf(k).receiveResult(scan, shadowOf(capture).getResultCode(), null);
        idleMainLooper();
    }

    /** The frames written so far, after waiting up to 3 s for n of them. */
    private static List<String> written(BluetoothGatt gatt, int n) throws InterruptedException {
        // Polls every 10 ms up to 300 times, then returns whatever is there even if fewer than n
        // arrived, so the assertion shows the shortfall.
        for (int i = 0; i < 300 && FakeBle.written(gatt).size() < n; i++) {
            Thread.sleep(10);
        }
        return hex(new ArrayList<>(FakeBle.written(gatt)));
    }

    /** Sorted: writes from separate threads may leave in any order. */
    private static List<String> sorted(List<String> list, int from) {
        // Drops the first `from` frames, such as the version query, and copies so that sorting
        // does not touch the caller's list.
        List<String> out = new ArrayList<>(list.subList(from, list.size()));
        Collections.sort(out);
        return out;
    }

    private static List<String> hex(byte[]... frames) {
        // Expected frames are sorted the same way, so they compare with sorted() regardless of
        // write order.
        return sorted(hex(java.util.Arrays.asList(frames)), 0);
    }

    private static List<String> hex(List<byte[]> frames) {
        List<String> out = new ArrayList<>();
        for (byte[] b : frames) {
            // Byte arrays compare by identity, so frames are turned into strings to compare by
            // content.
            out.add(ByteUtils.bytesToString(b));
        }
        return out;
    }

    /** Each tick's redraw delays the next a little, so the timer is idled a second at a time. */
    private static void seconds(int n) {
        for (int i = 0; i < n; i++) {
            idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    private static void press(int button) {
        // Button ids are the AlertDialog constants: -1 positive, -2 negative.
        getLatestAlertDialog().getButton(button).performClick();
        idleMainLooper();
    }

    private void click(int... ids) {
        for (int id : ids) {
            k.findViewById(id).performClick();
            idleMainLooper();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String state() {
        int mode = 0;
        int[] ids = {btn_k66_fragment_mode_one, btn_k66_fragment_mode_two, btn_k66_fragment_mode_three};
        for (int i = 0; i < 3; i++) {
            // A mode counts as selected when its background was inflated from the selected
            // drawable; if none matches, the mode stays 0.
            if (shadowOf(k.findViewById(ids[i]).getBackground()).getCreatedFromResId() == R.drawable.djm_smy_btn_ion_sel) {
                mode = i + 1;
            }
        }
        return text(k, djm_dzjjy_phy_tv_time) + " " + text(k, tv_k66_fragment_strength) + " " + text(k, djm_dzjjy_phy_tv_stall) + " " + mode;
    }

    /** The current record, its time prefixed with the finished flag. */
    private static DjmOperationRecord row() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("djm_record.db").getPath(), null, 0);
        // The query concatenates the finished flag in front of the JSON data; record_cid picks the
        // current session.
        String row = DatabaseUtils.stringForQuery(db, "SELECT finished || data FROM record WHERE cid = " + PrefsStore.get("record_cid"), null);
        db.close();
        // The first character is the flag, and the rest is parsed. For example,
        // "1{…"time":"1800"…}" becomes time "1 1800".
        DjmOperationRecord r = new Gson().fromJson(row.substring(1), DjmOperationRecord.class);
        r.setTime(row.charAt(0) + " " + r.getTime());
        return r;
    }
}
