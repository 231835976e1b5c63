/*
 * Scans for Bluetooth LE devices by advertised name and either reports each new match to a
 * ScanListener or, when no ScanListener is set, stops scanning and connects to the first match
 * through a lazily created GattConnection. Scan start, scan timeout and adapter off/on events are
 * posted to a main-thread handler as messages 1, 0, 2 and 3, which pass them on to the scan and
 * BLE listeners. A broadcast receiver tracks adapter state: turning off resets scan and connection
 * flags, and turning on starts a new scan. Callers must set the context and UUIDs before scanning
 * or connecting, and release() tears everything down.
 */
package ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.UUID;

public class BleManager {

    /**
     * Case-insensitive name filters for scan results. In auto-connect mode a null deviceName stops
     * every result before deviceNameAlt is even checked; in listener mode either name may match on
     * its own.
     */
    private String deviceName = null;
    private String deviceNameAlt = null;
    private BluetoothAdapter adapter;//适配器
    /**
     * True only while a scan runs, and it blocks overlapping scans. It is cleared by the timeout,
     * by a match in auto-connect mode, and by adapter off, release and resetState.
     */
    private boolean scanning;//true扫描中
    private UUID characteristicUuid;//数据传输uuid
    private UUID serviceUuid;//服务uuid
    private GattConnection gattConnection;//连接设备
    /**
     * Set by connectDevice just before connecting, and cleared on adapter off/on, in release and
     * by clearConnectedAddress.
     */
    private String connectedAddress = null;//上次连接设备Address
    /**
     * Keeps the state receiver registered at most once until release() unregisters it.
     */
    private boolean receiverRegistered = false;//蓝牙广播是否注册
    private StateReceiver stateReceiver = null;
    private BleListener bleListener;//设备发回回调
    private ScanListener scanListener;//蓝牙开启关闭回调
    private Context context;
    private RssiListener rssiListener;
    private LocationPermissionListener locationListener;
    /**
     * Addresses already reported to the ScanListener, so each device is reported once per scan
     * session. The list is cleared when the adapter turns off and discarded by resetState.
     */
    private ArrayList<String> foundAddresses;
    /**
     * These texts are public, static and non-final, so reassigning one changes the toast shown by
     * every manager's availability check.
     */
    public static String bleNotSupportedMessage = "不支持ble";
    public static String adapterMissingMessage = "不支持蓝牙";
    //消息控制器
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Message codes: 0 is the timeout posted 10 s after a scan starts, 1 the scan start, 2
            // adapter off and 3 adapter on. All of them run on the main looper, so listeners are
            // called on the main thread.
            switch (msg.what) {

                // The timeout clears scanning before notifying, so listeners already see the scan
                // as finished. The LE scan is then stopped only if the adapter still exists and is
                // on.
                case 0:
                    scanning = false;

                    if (scanListener != null) {
                        scanListener.onScanTimeout();
                    }

                    if (bleListener != null) {
                        bleListener.onScanOvertime();
                    }

                    if (adapter != null && adapter.isEnabled() && scanCallback != null) {
                         adapter.stopLeScan(scanCallback);
                    }
                    break;
                case 1:
                    if (scanListener != null) {
                        scanListener.onStart();
                    }

                    if (bleListener != null) {
                        bleListener.onStart();
                    }
                    break;
                case 2:

                    if (scanListener != null) {
                        scanListener.onBluetoothOff();
                    }

                    if (bleListener != null) {
                        bleListener.onBleStopped();
                    }
                    break;
                case 3:

                    if (scanListener != null) {
                        scanListener.onBluetoothOn();
                    }

                    if (bleListener != null) {
                        bleListener.onServicesReady();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    //蓝牙广播
    private class StateReceiver extends BroadcastReceiver {

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing EXTRA_STATE yields 0, which matches neither case below, so that
                // broadcast is ignored. Intermediate turning-on and turning-off states are ignored
                // as well.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);

                switch (state) {
                    // Adapter off: only the connection flags are reset, and the GattConnection
                    // object is kept and reused on the next connect. The pending timeout is
                    // cancelled so it cannot fire for a dead scan, listeners get message 2, and
                    // found addresses are forgotten so devices are reported again on the next
                    // scan.
                    case BluetoothAdapter.STATE_OFF:
                        scanning=false;
                        if(gattConnection!=null)
                        {
                           gattConnection.setServiceReady(false);
                           gattConnection.setConnecting(false);
                        }
                        clearConnectedAddress();
                        if(handler!=null)
                        {
                            handler.removeMessages(0);
                        }

                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }
                        if(foundAddresses!=null)
                        {
                            foundAddresses.clear();
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.i("test","------STATE_ON---------");
                        clearConnectedAddress();

                        if (handler != null) {
                            handler.sendEmptyMessage(3);
                        }
                        // With a ScanListener set, restartScan is used, which only needs the
                        // adapter on and no scan running. Otherwise startScan also refuses while a
                        // connection is ready or in progress.
                        if(scanListener!=null)
                        {
                            Log.i("test","------STATE_ON---------");
                            restartScan(ctx);
                        }
                        else
                        {
                            startScan();
                        }
                        break;
                }
            }
        }
    }
//检查蓝牙状态
    private boolean checkBleAvailable() {
        // Uses the context from setContext, so setContext must have been called first. The default
        // adapter is fetched once and cached in the adapter field. The location permission check
        // comes last, so a device with BLE but without the coarse location grant also yields
        // false.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, bleNotSupportedMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (adapter == null) {
            Toast.makeText(context, adapterMissingMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return checkLocationPermission(context);
    }

    /**
     * Runs the same checks as checkBleAvailable, but with the caller's context for the feature
     * query, the toasts and the permission check. Any adapter it fetches is still cached in the
     * shared field.
     */
    private boolean checkBleAvailableFor(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, bleNotSupportedMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (adapter == null) {
            Toast.makeText(context, adapterMissingMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return checkLocationPermission(context);
    }
    //检查开始扫描状态
    private boolean canStartScan() {
        // Used by restartScan right after an availability check, which guarantees adapter is
        // non-null. It returns true only when the adapter is on and no scan is running.
        if (!adapter.isEnabled())
        {
            if(locationListener!=null)
            {
                locationListener.onLocationDenied();
            }
            return false;
        }


        if (scanning) {
            return false;
        } else {
            return true;
        }
    }
    //检查是否能连接设备状态
    private boolean canConnect() {

        // Gate used by startScan. Besides needing the adapter on and no scan running, it refuses
        // while the GattConnection is connecting or already has its service ready, so a scan never
        // starts over a live or pending link. Having no GattConnection yet counts as free.
        if (!adapter.isEnabled())
        {
            if(locationListener!=null)
            {
                locationListener.onLocationDenied();
            }
            return false;
        }

        if ( scanning ||  isConnecting() ) {
            return false;
        }

        if (gattConnection == null) {
            return true;
        } else {
            if (gattConnection.isServiceReady() ||  gattConnection.isConnecting() ) {
                return false;
            }

            return true;
        }
    }
//检查定位权限
    public boolean checkLocationPermission(Context context) {
        // A missing ACCESS_COARSE_LOCATION grant returns false after calling onLocationDenied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            if(locationListener!=null)
            {
                locationListener.onLocationDenied();
            }
            return false;
        }
        return true;
    }
    //刷新连接设备信息
    public void refreshGattCache() {
        // Delegates to GattConnection.refreshCache and ignores its result; does nothing before the
        // first connect.
        if(gattConnection!=null)
        {
            gattConnection.refreshCache();
        }

    }
    //注册广播
    public void registerStateReceiver() {
        // Needs a context. The flag makes repeated calls from every scan start register only once,
        // and broadcasts are delivered on the main thread.
        if(context!=null)
        {
            if (!receiverRegistered) {
                try {
                    receiverRegistered = true;
                    stateReceiver = new StateReceiver();

                    IntentFilter filter = new IntentFilter();
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                    context.registerReceiver(stateReceiver, filter);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    //开始扫描
    public void startScan() {
        // Order matters: the availability check initialises adapter, which canConnect then
        // dereferences. The receiver is registered even if the scan is then refused.
        if (!checkBleAvailable()) {
            return;
        }

        registerStateReceiver();
        if (!canConnect()) {
            return;
        }
        // Set before the LE scan starts, so results arriving at once on the callback are accepted.
        scanning = true;
        //开始扫描，返回onStart
        handler.sendEmptyMessage(1);
        //扫描超时返回onScanTimeout
        Log.i("onScanOvertime","开始扫描");
        // The timeout is message 0 after 10000 ms, and a match in auto-connect mode removes it.
        // For example, a match after 3 s cancels it and onScanTimeout never fires; with no match,
        // scanning is cleared and the scan stopped at 10 s.
        handler.sendEmptyMessageDelayed(0, 10000);

               adapter.startLeScan(scanCallback);
    }

    /**
     * Variant used on adapter-on when a ScanListener is set. It takes an explicit context for the
     * checks and uses canStartScan, so it runs even while a GattConnection is connected or
     * connecting. The same start message and 10 s timeout follow.
     */
    public void restartScan(Context context) {
        if (!checkBleAvailableFor(context)) {
            return;
        }

        registerStateReceiver();
        if (!canStartScan()) {
            return;
        }
        scanning = true;
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(0, 10000);
        adapter.startLeScan(scanCallback);
    }

    /**
     * Forwarded as is. GattConnection drops the bytes unless services are discovered and the
     * characteristic is known, and no error reaches the caller.
     */
    public void writeData(byte[] bytes) {

        if (gattConnection != null) {
                gattConnection.writeData(bytes);
        }
    }

    /**
     * Receives the address of the device being closed, before its link is torn down.
     */
    public interface DeviceCloseListener {

        void onDeviceClosed(String macAddress);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void closeCurrentDevice(DeviceCloseListener listener) {
        // The GattConnection object stays assigned after closing, so a later connectDevice reuses
        // it.
        if (gattConnection != null) {
            gattConnection.closeDevice(listener);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void release() {
        // Teardown order: flags and cache first, while gattConnection still exists. Then the
        // receiver is unregistered, the connection closed and dropped, the pending timeout
        // cancelled, and the scan stopped before the adapter reference is cleared. Listeners and
        // the context go last, so the manager needs setContext before any further use.
        try {
            scanning=false;

            clearConnectedAddress();
            refreshGattCache();

            if (context != null &&receiverRegistered) {
                if(stateReceiver!=null)
                {
                    context.unregisterReceiver(stateReceiver);
                }
                receiverRegistered = false;

            }

            if (gattConnection != null) {
                gattConnection.close();
                gattConnection = null;
            }

            if (handler != null) {
                handler.removeMessages(0);
            }

            if (adapter != null) {
                adapter.stopLeScan(scanCallback);
                adapter = null;
            }

            if (locationListener != null) {
                locationListener = null;
            }

            if (bleListener != null) {
                bleListener = null;
            }
            context = null;

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    public interface RssiListener {

        void onRSSI(int rssi);
    }

    /**
     * With a connection present, the listener goes straight to it and may start RSSI polling.
     * Otherwise it is kept and handed over when connectDevice creates the GattConnection.
     */
    public void setOnRssiListener(RssiListener listener) {
        if (gattConnection != null) {
            gattConnection.initRssiListener(listener);
        } else {
            this.rssiListener = listener;
        }
    }

    //停止扫描并重置扫描状态
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void resetState() {
        // Leaves listener mode, so later scan results auto-connect again. The static
        // GattConnection listener is cleared too, which affects every connection. Nulling adapter
        // makes the next availability check fetch the default adapter again, and discarding
        // foundAddresses lets earlier devices be reported again.
        if (scanListener != null) {
            scanListener = null;
        }
        GattConnection.clearGlobalListener();
        scanning = false;
        if (adapter != null) {
            adapter.stopLeScan(scanCallback);

            adapter = null;
        }
        if (handler != null) {
            handler.removeMessages(0);
        }
        if (foundAddresses != null) {
            foundAddresses.clear();
            foundAddresses = null;
        }
    }

    /**
     * onScanResult is called once per new address while scanning in listener mode. onStart,
     * onScanTimeout, onBluetoothOff and onBluetoothOn follow handler messages 1, 0, 2 and 3.
     */
    public interface ScanListener {
        void onScanResult(BluetoothDevice device);
        void onStart();
        void onScanTimeout();
        void onBluetoothOff();
        void onBluetoothOn();
    }

    /**
     * Shared with GattConnection when it is created. onResponse, onDisconnect and
     * onDeviceConnected come from that class's handler; the other callbacks come from this class's
     * handler.
     */
    public interface BleListener{
        void onBleStopped();
        void onServicesReady();
        void onResponse(byte[] response);
        void onDisconnect();
        void onDeviceConnected(BluetoothDevice device);
        void onScanOvertime();
        void onStart();
    }

    /**
     * Only onLocationDenied is called in this class.
     */
    public interface LocationPermissionListener {
        void onLocationDenied();
        void onLocationGranted();
    }

    /**
     * Creates the GattConnection on first use with the current bleListener and UUIDs. So setUuids
     * must run before the first connect, and a BleListener set later does not reach an existing
     * connection. A stored RSSI listener is handed over at creation. Every call reconnects through
     * the same object, and failures such as an invalid address are printed and swallowed.
     */
    public void connectDevice(String address) {
        try {

            this.connectedAddress = address;

            if (gattConnection == null) {
                gattConnection = new GattConnection();
                gattConnection.init(context, bleListener, serviceUuid, characteristicUuid);
                if (rssiListener != null) {
                    gattConnection.initRssiListener(rssiListener);
                }

            }
            Log.i("onDisconnected","开始去连接服务");
                gattConnection.connect(connectedAddress);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //蓝牙搜索结果
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            Log.i("LeScanCallback","扫码到的设备："+(device.getName() + "     adress:" + device.getAddress()));

            // Listener mode: with a ScanListener set, each device whose name matches either filter
            // is reported once per address, and scanning goes on until the timeout. Results that
            // arrive after scanning was cleared are ignored.
            if (scanListener != null && device.getName() != null && (device.getName().equalsIgnoreCase(deviceName) || device.getName().equalsIgnoreCase(deviceNameAlt))) {

                if (scanning) {


                    boolean isNew = true;
                    if (foundAddresses == null) {
                        foundAddresses = new ArrayList<String>();
                    }
                    // Duplicate check by exact address string. For example, a device that
                    // advertises twice is reported on its first result only.
                    for (int i = 0; i < foundAddresses.size(); i++) {
                        if (foundAddresses.get(i).equals(device.getAddress())) {
                            isNew = false;
                            break;
                        }
                    }

                    if (isNew) {
                        foundAddresses.add(device.getAddress());

                        scanListener.onScanResult(device);
                    }
                }

            } else {

                // Auto-connect mode, reached whenever no ScanListener is set. With a listener set
                // and a non-matching name, the checks below cannot match either. The first device
                // whose name matches, and whose address equals targetAddress when that is
                // non-empty, ends the scan and is connected.
                if (scanning) {
                    if (deviceName == null) {
                        return;
                    }
                    //匹配到绑定的蓝牙名称
                    if (deviceName.equalsIgnoreCase(device.getName())) {


                        if (!TextUtils.isEmpty(targetAddress))
                        {
                            if (!targetAddress.equals(device.getAddress()))
                            {
                                return;
                            }
                        }

                        // Clearing scanning first makes later callbacks from the stopping scan
                        // ignored. Removing message 0 keeps the timeout from reporting an overtime
                        // after the match.
                        scanning = false;
                        handler.removeMessages(0);
                        if (adapter != null) {
                            adapter.stopLeScan(scanCallback);

                        }
                        //开始连接蓝牙设备
                        connectDevice(device.getAddress());
                    }

                    // Same steps for the alternate name.
                    if (deviceNameAlt != null && deviceNameAlt.equalsIgnoreCase(device.getName())) {

                        if (!TextUtils.isEmpty(targetAddress))
                        {
                            if (!targetAddress.equals(device.getAddress()))
                            {
                                return;
                            }
                        }

                        scanning = false;
                        handler.removeMessages(0);
                        if (adapter != null) {
                            adapter.stopLeScan(scanCallback);
                        }
                        connectDevice(device.getAddress());
                    }
                }
            }
        }
    };

    /**
     * Both strings are parsed at once, so a malformed one throws IllegalArgumentException here.
     * The values only reach a GattConnection created after this call.
     */
    public void setUuids(String serviceUuid, String characteristicUuid) {

        this.serviceUuid = UUID.fromString(serviceUuid);
        this.characteristicUuid = UUID.fromString(characteristicUuid);
    }

    /**
     * False before the first connect.
     */
    public boolean isServiceReady() {
        if (gattConnection != null) {
            return gattConnection.isServiceReady();
        }
        return false;
    }

    public boolean isConnecting() {
        if (gattConnection != null) {
            return gattConnection.isConnecting();
        }
        return false;
    }

    /**
     * When non-empty, auto-connect accepts only the device with exactly this address.
     */
    private String targetAddress;

    /**
     * Runs the full availability check first. For example, an enabled adapter still reports false
     * when the coarse location permission is missing, and a toast appears if BLE is unsupported.
     */
    public boolean isBluetoothEnabled() {
        if (checkBleAvailable())
        {
            return adapter.isEnabled();
        }
        return false;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    public void setDeviceNameAlt(String name) {
        this.deviceNameAlt = name;
    }

    public void clearConnectedAddress() {
        this.connectedAddress = null;
    }

    /**
     * Reaches the GattConnection only if set before the first connectDevice.
     */
    public void setOnBleListener(BleListener listener) {
        this.bleListener = listener;
    }

    public void setOnLocationBleListener(LocationPermissionListener listener) {
        this.locationListener = listener;
    }

    /**
     * Required before any scan or connect, and again after release, which clears it.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
