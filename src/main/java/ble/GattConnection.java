/*
 * Manages one GATT link. connect opens it through the default adapter; the connection callback
 * then discovers services, enables notifications on the configured characteristic and marks the
 * service ready, which writeData requires. Bluetooth callbacks become numbered messages, 128 to
 * 133, on a main-thread handler that calls the BleListener given to init, a static GattListener
 * shared by every instance, and the RSSI listener. A disconnect or close clears the connecting and
 * ready flags and stops RSSI polling, and init must run before connect.
 */
package ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Wrapping class for Bluetooth Gatt which helps with some boilerplate code and mostly simplifying
 * some things like retrieving write characteristics and rssi listening.
 */
public class GattConnection {

    public interface GattListener {
        void onResponse(byte[] response);
        void onDeviceConnected(BluetoothDevice device);
        void onDeviceDisconnected(String address);
    }

    /**
     * Static, so one listener receives connect, disconnect and data events from every
     * GattConnection. It is set and cleared through the static methods below.
     */
    private static GattListener globalListener;
    private Context context;
    /**
     * connecting is true from connect until services are discovered or the link drops.
     * serviceReady is true only between service discovery and a disconnect or close.
     */
    private boolean connecting;
    private boolean serviceReady;
    private volatile boolean rssiPolling;
    private UUID serviceUuid;
    private UUID characteristicUuid;
    /**
     * Volatile because the polling thread reads it. It is replaced by the callback's gatt on
     * service discovery and nulled only by close.
     */
    private volatile BluetoothGatt gatt;
    private BluetoothAdapter adapter;
    /**
     * The configured characteristic, found on service discovery; writeData needs it.
     */
    private BluetoothGattCharacteristic characteristic;
    private BleManager.RssiListener rssiListener;
    private BleManager.BleListener deviceListener;
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void closeDevice(BleManager.DeviceCloseListener listener) {
        // With no connection ever made, nothing happens, not even the listener call. Otherwise the
        // flags and polling are cleared before disconnect and close.
        if(gatt==null)
        {
            return;
        }

        if (listener != null) {
            listener.onDeviceClosed(gatt.getDevice().getAddress());
        }
        setConnecting(false);
        setServiceReady(false);
        rssiPolling = false;
        gatt.disconnect();
        gatt.close();
    }

    public void initRssiListener(BleManager.RssiListener listener) {

        // The first listener is taken; a later one only once polling has stopped, and it restarts
        // polling.
        if (rssiListener == null || !rssiPolling) {
            rssiListener = listener;
            rssiPolling = true;
            // Reads RSSI every 10 s in the background until a disconnect or close clears rssiPolling;
            // readings arrive as message 133.
            new Thread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    while (rssiPolling) {
                        if (gatt != null) {

                            // The result comes back through onReadRemoteRssi, not from this call.
                            gatt.readRemoteRssi();
                            SystemClock.sleep(10000);
                        }
                    }
                }
            }).start();
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void close() {

        // Unlike closeDevice, it does not disconnect first, and it drops both gatt and the
        // characteristic. writeData is then a no-op until a new connection discovers services.
        setServiceReady(false);
        setConnecting(false);
        rssiPolling = false;
        characteristic = null;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean connect(String address) {
            // Flags are set before the attempt, so BleManager.canConnect refuses a second scan
            // while the attempt is pending. autoConnect false makes a direct attempt. The returned
            // true only means the attempt was started, and an invalid address throws from
            // getRemoteDevice.
            setConnecting(true);
            setServiceReady(false);
            Log.i("连接成功222222222","开始去连接服务connect==============");
            gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
            return true;
    }
//初始化蓝牙连接相关
    public void init(Context context, BleManager.BleListener listener, UUID serviceUuid, UUID characteristicUuid) {
        // Stores the listener and UUIDs that later callbacks use. The default adapter is fetched
        // here, which is why connect needs init first.
        this.deviceListener = listener;
        this.context = context;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 刷新缓存
     */
    public boolean refreshCache() {
        // Calls the BluetoothGatt method named refresh by reflection, because it is not in the
        // public API. It returns that method's result, or false when there is no gatt or the
        // reflection fails.
        if (gatt != null) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                return (Boolean) refresh.invoke(gatt);
            } catch (Exception e) {
                Log.i("refreshDeviceCache",
                        "An exception occured while refreshing device");
            }
        }
        return false;
    }
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void writeData(byte[] bytes) {
        // Drops the bytes silently unless connected, the characteristic is known and services are
        // ready. The write result is not checked.
        if (gatt == null) {
            return;
        }
        if (characteristic == null) {
            return;
        }
        if (!isServiceReady()) {
            return;
        }
        characteristic.setValue(bytes);

        gatt.writeCharacteristic(characteristic);
    }

//GATT回调
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // lastAddress is the last device set up in once-per-address mode and is cleared on
        // disconnect; prefKey is the preference key read on service discovery to choose that mode.
        String lastAddress;
        String prefKey = "adddevice";
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Notification bytes go to the main thread as message 131.
            byte[] response = characteristic.getValue();
            Message message = new Message();
            message.what = 131;
            message.obj = response;
            handler.sendMessage(message);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            //如果连接上蓝牙设备获取services服务
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("连接成功222222222","；连接成功开始获取服务==============");
                // Setup continues in onServicesDiscovered, and connecting stays true until then.
                // Other connection states are ignored.
                gatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Order: flags are cleared first so BleManager can connect again, the address is
                // posted for the global listener, and the cache is refreshed while gatt is still
                // open. Then gatt is closed and polling stopped, and messages 128 and 129 report
                // an RSSI of 0 and onDisconnect.
                setServiceReady(false);
                setConnecting(false);
                Message message = new Message();
                message.what = 132;
                message.obj = gatt.getDevice().getAddress();
                handler.sendMessage(message);
                refreshCache();
                gatt.close();
                rssiPolling = false;
                // The next connection to this address is set up again.
                lastAddress = null;

                handler.sendEmptyMessage(128);
                handler.sendEmptyMessage(129);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            Message message = new Message();
            // Posted regardless of status.
            message.what = 133;
            message.obj = rssi;
            handler.sendMessage(message);
        }

        @TargetApi(21)
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            // When the stored preference equals "adddevice", setup runs only once per address and
            // connection; a repeated discovery for the same address before a disconnect does nothing.
            if(PrefsUtil.getSharedValue(context,prefKey,"").equals("adddevice"))
            {
                if(!gatt.getDevice().getAddress().equals(lastAddress))
                {
                    lastAddress=gatt.getDevice().getAddress();
                    Log.i("test","---连接成功222222222----获取服务zhendeaaaa成功"+gatt.getDevice().getAddress());
                    GattConnection.this.gatt = gatt;
                    GattConnection.this.gatt.setCharacteristicNotification(gatt.getService(serviceUuid)
                            .getCharacteristic(characteristicUuid), true);
                    characteristic = gatt.getService(serviceUuid)
                            .getCharacteristic(characteristicUuid);
                    BluetoothDevice device = gatt.getDevice();
                    Message message = new Message();
                    message.what = 130;
                    message.obj = device;
                    handler.sendMessage(message);
                    setServiceReady(true);
                    setConnecting(false);
                    // 向Characteristic的Descriptor属性写入通知开关，使蓝牙设备主动向手机发送数据
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    GattConnection.this.gatt.writeDescriptor(descriptor);
                }

            }
            else
            {
                // Without the preference, setup runs on every discovery. Each run replaces gatt
                // and the characteristic and posts another connected event.
                GattConnection.this.gatt = gatt;
                GattConnection.this.gatt.setCharacteristicNotification(gatt.getService(serviceUuid)
                        .getCharacteristic(characteristicUuid), true);
                characteristic = gatt.getService(serviceUuid)
                        .getCharacteristic(characteristicUuid);
                BluetoothDevice device = gatt.getDevice();
                Message message = new Message();
                message.what = 130;
                message.obj = device;
                handler.sendMessage(message);
                setServiceReady(true);
                setConnecting(false);
                // 向Characteristic的Descriptor属性写入通知开关，使蓝牙设备主动向手机发送数据
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                GattConnection.this.gatt.writeDescriptor(descriptor);
            }


        }
    };

    /**
     * Static, so it clears the listener for every connection; BleManager.resetState calls it.
     */
    public static void clearGlobalListener() {
        globalListener = null;
    }
//连接成功后返回数据
    public static void setScanResultConnectChangedListener(GattListener listener) {
        // Replaces any earlier global listener; only one is kept.
        globalListener = listener;
    }
//消息管理
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 128 and 133 go to the RSSI listener, with 128 reporting 0 after a disconnect. 129
            // goes only to the BleListener, 130 and 131 go to both the BleListener and the global
            // listener, and 132 goes only to the global listener.
            switch (msg.what) {
                case 128:
                    if (rssiListener != null && context!=null) {
                        rssiListener.onRSSI(0);
                    }
                    break;
                case 129:
                    if (deviceListener != null) {
                        deviceListener.onDisconnect();
                    }
                    break;
                case 130:
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    if (deviceListener != null) {
                        deviceListener.onDeviceConnected(device);
                    }
                    if (globalListener != null) {
                        globalListener.onDeviceConnected(device);
                    }
                    break;
                case 131:
                    byte[] response = (byte[]) msg.obj;
                    if (deviceListener != null && context!=null) {
                        deviceListener.onResponse(response);
                    }
                    if (globalListener != null && context!=null) {
                        globalListener.onResponse(response);
                    }
                    break;
                case 132:

                    String macAddress = (String) msg.obj;

                    if (globalListener != null) {
                        globalListener.onDeviceDisconnected(macAddress);
                    }
                    break;
                case 133:
                    // The reading was boxed as an Integer in onReadRemoteRssi.
                    int rssi = (int) msg.obj;
                    if (rssiListener != null  && context!=null) {
                        rssiListener.onRSSI(rssi);
                    }
                    break;
            }
        }
    };

    public boolean isServiceReady() {
        return serviceReady;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setServiceReady(boolean serviceReady) {
        this.serviceReady = serviceReady;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }
}
