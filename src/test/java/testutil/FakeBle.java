/*
 * Plays the remote BLE device in tests. enable prepares the phone side, advertise reports the
 * device to the app's LE scan, connectReady answers the GATT the app then opens, and notify and
 * disconnect push events into the app's callback. The usual order is enable, advertise,
 * connectReady, then notify or disconnect. written reads back what the app sent, which works only
 * for GATTs whose callback advertise had wrapped.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.*;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.*;

/**
 * One BLE device with the ffe0 service (ffe1 characteristic, 0x2902 descriptor) on Robolectric's
 * Bluetooth shadows, for tests. Services are discovered when the app calls discoverServices(), as
 * on a phone. Every call that reaches the app idles the main looper afterwards. GATTs opened on an
 * advertised device record characteristic writes, and RSSI reads from other threads take 5 ms.
 */
public final class FakeBle {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** BLE feature on, default adapter enabled, coarse location granted to the application. */
    public static void enable() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static BluetoothDevice advertise(String name) {
        return advertise(name, ADDRESS);
    }

    /** Reports the named device at that address to every LeScanCallback of the default adapter. */
    public static BluetoothDevice advertise(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The app receives this same object in onLeScan, so the name and interceptor set on its
        // shadow reach the GATT it opens from it.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Runs when the app connects: the callback the app passed is wrapped in a Recorder, so
        // writes are captured and forwarded events still reach the app.
        shadowOf(device).setGattConnectionInterceptor(
                g -> shadowOf(g).setGattCallback(new Recorder(shadowOf(g).getGattCallback())));
        // Copied first, since a callback may stop the scan from inside onLeScan and so change the
        // adapter's list while it is being walked.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            cb.onLeScan(device, -50, new byte[0]);
        }
        idle();
        return device;
    }

    /** The app's latest GATT on the device: connected, offering ffe0/ffe1 for discovery. */
    public static BluetoothGatt connectReady(BluetoothDevice device) {
        // Only the newest GATT is set up, so a test that reconnects answers the latest connection.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        if (gatts.isEmpty()) throw new AssertionError("the app opened no GATT on " + device);
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // Offers read, both write kinds and notify, so none of these uses is refused for lack of a
        // property.
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // An app switches notifications on by writing this descriptor; without it, getDescriptor
        // would return null for that write.
        ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(ch);
        // The service is registered before notifyConnection, because the app may call
        // discoverServices from its connection callback and must find it then.
        shadowOf(gatt).addDiscoverableService(service);
        // Lets setCharacteristicNotification on ffe1 succeed in the shadow.
        shadowOf(gatt).allowCharacteristicNotification(ch);
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle();
        return gatt;
    }

    /** A notification of ffe1 carrying value. */
    public static void notify(BluetoothGatt gatt, byte[] value) {
        // getService finds ffe0 only after the app has discovered services, so connectReady and
        // the app's discovery must come first.
        BluetoothGattCharacteristic ch = gatt.getService(SERVICE).getCharacteristic(CHARACTERISTIC);
        // Set on the characteristic too, for handlers that read getValue instead of the array
        // passed in.
        ch.setValue(value);
        // The three-argument form is called here; BluetoothGattCallback's default passes it on to
        // the older two-argument method, so apps that override either one receive it.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, value);
        idle();
    }

    public static void disconnect(BluetoothGatt gatt) {
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        idle();
    }

    /** A device frame as hex: 55 AA, the length byte, the body and its CRC-16/MODBUS. */
    public static String frame(String body) {
        // The length byte counts body bytes at two hex digits each, so a 12-digit body such as
        // 00013301180B gives 06. The CRC covers the length byte and the body but not the 55AA
        // header. A body over 255 bytes would need more than two digits.
        String s = String.format("%02X", body.length() / 2) + body;
        return "55AA" + s + util.ChecksumCalc.calcCrc(s);
    }

    /** Every value written to a characteristic of the GATT, in order. */
    public static List<byte[]> written(BluetoothGatt gatt) {
        BluetoothGattCallback cb = shadowOf(gatt).getGattCallback();
        // A GATT whose callback was never wrapped gives a fresh empty list. A wrapped one returns
        // the Recorder's own list, which keeps growing.
        return cb instanceof Recorder ? ((Recorder) cb).writes : new ArrayList<>();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Passes the events the shadows raise on to the app's callback; records characteristic writes. */
    private static final class Recorder extends BluetoothGattCallback {
        /**
         * Only the events overridden below are passed on; any other event stops at
         * BluetoothGattCallback's empty default and never reaches the app.
         */
        final BluetoothGattCallback app;
        final List<byte[]> writes = new ArrayList<>();

        Recorder(BluetoothGattCallback app) { this.app = app; }

        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // Cloned because the characteristic's array can later be replaced or changed, which
            // would alter the recorded value.
            writes.add(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }
        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }
        @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v) {
            app.onCharacteristicChanged(g, c, v);
        }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }
        @Override public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            // Robolectric's SystemClock.sleep returns at once: pace polling threads in real time.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try { Thread.sleep(5); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}
