/*
 * Sets the keep-screen-on window flag on an activity; a null activity is ignored.
 */
package util;

import android.app.Activity;
import android.view.WindowManager;

public class DeviceHelper {

    /** Keeps the screen on while a device is connected. */
    public static void onConnected(Activity activity) {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
