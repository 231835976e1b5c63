/*
 * Drives BleManager from BleManagerHolder against FakeBle and Robolectric's Bluetooth shadows.
 * manager() sets the two device names and listeners that append short strings to log, and most
 * assertions read that log or the adapter's scan callbacks. The tests cover scanning and name
 * matching, connecting and enabling notifications, writes and responses, RSSI polling, the scan
 * timeout, adapter off/on broadcasts, release, and the refusals for missing support or permission.
 * The holder is released after each test, so every test starts with a new manager.
 */
package ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import testutil.FakeBle;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every listener callback appends a fixed string, so the order and presence of events can be
     * asserted.
     */
    private final List<String> log = new ArrayList<>();
    private BleManager ble;

    @Before
    public void setUp() { FakeBle.enable(); ble = manager(); }

    @After
    public void tearDown() { BleManagerHolder.release(); }

    @Test
    public void scanFindsEitherNameStopsAndConnectsWithNotificationsOn() {
        ble.startScan();
        // An advertisement with neither name keeps the scan running.
        FakeBle.advertise("OTHER");
        assertTrue(ble.isScanning());
        // Lower-case dev-b matches the alternate name DEV-B, so matching ignores case, and the
        // scan stops with no callback left registered.
        BluetoothDevice device = FakeBle.advertise("dev-b");
        assertFalse(ble.isScanning());
        assertTrue(scanCallbacks().isEmpty());
        BluetoothGatt gatt = FakeBle.connectReady(device);
        assertTrue(ble.isServiceReady());
        assertTrue(log.contains("connected " + FakeBle.ADDRESS));
        // the only descriptor is 0x2902
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes()); // 0x2902
    }

    @Test
    public void notificationsReachOnResponseAndWritesWaitForServices() {
        ble.startScan();
        BluetoothDevice device = FakeBle.advertise("DEV-A");
        // Written before any connection, this byte never goes out: only the write after services
        // are ready is sent.
        ble.writeData(new byte[]{1});
        BluetoothGatt gatt = FakeBle.connectReady(device);
        ble.writeData(new byte[]{2, 3});
        FakeBle.notify(gatt, new byte[]{9, 8});
        assertEquals(1, FakeBle.written(gatt).size());
        assertArrayEquals(new byte[]{2, 3}, FakeBle.written(gatt).get(0));
        assertTrue(log.contains("response [9, 8]"));
    }

    @Test
    public void disconnectReportsAndZeroesRssiAndReadingsReachTheListener() {
        // Stored in share_data before the link comes up; the RSSI checks below run with it set.
        app.getSharedPreferences("share_data", 0).edit().putString("adddevice", "adddevice").commit();
        ble.setOnRssiListener(rssi -> log.add("rssi " + rssi));
        BluetoothGatt gatt = connect();
        awaitRssi();
        FakeBle.disconnect(gatt); // also ends the polling thread
        // A disconnect reports an RSSI of 0 as well as the disconnect event.
        assertTrue(log.containsAll(Arrays.asList("rssi 0", "disconnect")));
        assertFalse(ble.isServiceReady());
        log.clear();
        connect(); // the same device again: set up again, and a listener set now polls again
        assertTrue(ble.isServiceReady());
        // A listener set after reconnecting must start receiving readings again.
        ble.setOnRssiListener(rssi -> log.add("rssi " + rssi));
        awaitRssi();
    }

    /**
     * Idles the main looper until the -50 reading appears or five seconds pass, then asserts it
     * arrived.
     */
    private void awaitRssi() {
        long end = System.nanoTime() + 5_000_000_000L; // the polling thread's first reading
        while (!log.contains("rssi -50") && System.nanoTime() < end) shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log.contains("rssi -50"));
    }

    @Test
    public void noDeviceWithinTenSecondsReportsOvertime() {
        ble.startScan();
        // Advancing the looper clock 10 seconds with no advertisement fires the scan timeout.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(log.contains("overtime"));
        assertFalse(ble.isScanning());
        assertTrue(scanCallbacks().isEmpty());
    }

    @Test
    public void adapterOffAndOnResetsTheLinkAndScansAgain() {
        connect();
        // Turning the adapter off must end the link and report stopped as the last event.
        adapterState(BluetoothAdapter.STATE_OFF);
        assertFalse(ble.isServiceReady());
        assertEquals("stopped", log.get(log.size() - 1));
        adapterState(BluetoothAdapter.STATE_ON);
        // Turning it on reports services-on after stopped and restarts scanning by itself.
        assertTrue(log.indexOf("on") > log.indexOf("stopped"));
        assertTrue(ble.isScanning());
        BluetoothDevice device = FakeBle.advertise("DEV-A");
        // Two connections have been made to the same device, the first before the adapter went off
        // and the second after it came back.
        assertEquals(2, shadowOf(device).getBluetoothGatts().size());
    }

    @Test
    public void releaseEndsScanReceiverAndGatt() {
        BluetoothGatt gatt = connect();
        // Release must close the gatt and unregister the adapter state receiver.
        BleManagerHolder.release();
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
        BleManager next = manager();
        assertNotSame(ble, next);
        next.startScan();
        // Releasing right after starting a scan leaves it stopped with no callback registered.
        next.release();
        assertFalse(next.isScanning());
        assertTrue(scanCallbacks().isEmpty());
        // After release, setContext followed by startScan registers the state receiver again.
        next.setContext(app);
        next.startScan();
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
    }

    @Test
    public void refusals() {
        // Without the LE feature, startScan shows bleNotSupportedMessage as a toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        ble.startScan();
        assertEquals(BleManager.bleNotSupportedMessage, ShadowToast.getTextOfLatestToast());
        FakeBle.enable();
        // With no adapter, startScan shows adapterMissingMessage.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ble.startScan();
        assertEquals(BleManager.adapterMissingMessage, ShadowToast.getTextOfLatestToast());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        // With coarse location denied and then the adapter disabled, the two calls log two
        // locationDenied entries and start no scan.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ble.startScan();
        FakeBle.enable();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ble.startScan();
        assertEquals(Arrays.asList("locationDenied", "locationDenied"), log);
        assertTrue(scanCallbacks().isEmpty());

        FakeBle.enable();
        ble.startScan();
        // A second startScan while scanning adds no second start event.
        ble.startScan();
        FakeBle.advertise("OTHER");
        assertEquals(Arrays.asList("locationDenied", "locationDenied", "start"), log);
        FakeBle.advertise("DEV-A");
        // Once DEV-A has been found, a further startScan leaves scanning off.
        ble.startScan();
        assertFalse(ble.isScanning());
        assertTrue(scanCallbacks().isEmpty());
    }

    /**
     * DEV-A is the main name and DEV-B the alternate, and the listeners record each callback in
     * log.
     */
    private BleManager manager() {
        BleManager m = BleManagerHolder.getInstance(app);
        m.setDeviceName("DEV-A");
        m.setDeviceNameAlt("DEV-B");
        m.setOnBleListener(new BleManager.BleListener() {
            public void onBleStopped() { log.add("stopped"); }
            public void onServicesReady() { log.add("on"); }
            public void onResponse(byte[] r) { log.add("response " + Arrays.toString(r)); }
            public void onDisconnect() { log.add("disconnect"); }
            public void onDeviceConnected(BluetoothDevice d) { log.add("connected " + d.getAddress()); }
            public void onScanOvertime() { log.add("overtime"); }
            public void onStart() { log.add("start"); }
        });
        m.setOnLocationBleListener(new BleManager.LocationPermissionListener() {
            public void onLocationDenied() { log.add("locationDenied"); }
            public void onLocationGranted() { log.add("locationGranted"); }
        });
        return m;
    }

    /**
     * Scans, advertises DEV-A and brings its connection to services-ready through FakeBle.
     */
    private BluetoothGatt connect() {
        ble.startScan();
        return FakeBle.connectReady(FakeBle.advertise("DEV-A"));
    }

    private void adapterState(int state) {
        // The shadow's enabled flag is set first, so the manager sees a consistent adapter when
        // the broadcast arrives; idling then runs the receiver.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(state == BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An empty set means no LE scan is registered with the adapter.
     */
    private Set<BluetoothAdapter.LeScanCallback> scanCallbacks() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
    }
}
