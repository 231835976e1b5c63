/*
 * Keeps one shared BleManager, created on first request with the caller's context and fixed
 * service and characteristic UUIDs. While an instance exists, later contexts are ignored.
 * release() tears it down, so the next request builds a fresh one.
 */
package ble;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class BleManagerHolder {
    private static BleManager instance;
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static void release() {
        if (instance != null) {
            instance.release();
            instance = null;
        }
    }

    public static BleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BleManager.class) {
                instance = new BleManager();
                instance.setContext(context);
                instance.setUuids("0000ffe0-0000-1000-8000-00805f9b34fb","0000ffe1-0000-1000-8000-00805f9b34fb");
            }
        }

        return instance;
    }
}
