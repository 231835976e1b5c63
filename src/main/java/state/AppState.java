/*
 * Holds a static pro-mode flag and removes the last device's id, software version and shop name
 * from share_data.
 */
package state;

import android.content.Context;

public class AppState {

    /** The theme DeviceChooseActivity last chose; DjmSetFragment reads it. */
    public static boolean isProMode;

    /** Clears the previous device's values before a device screen opens. */
    public static void prepare(Context context) {
        context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
                .remove("device_id").remove("software_version").remove("device_shop_name").apply();
    }
}
