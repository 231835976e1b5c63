/*
 * Holds a static order flag and resets the stored order values in share_data; apply writes them
 * without blocking.
 */
package order;

import android.content.Context;

public class OrderSession {

    /** True once an order QR code has been verified. */
    public static boolean active;

    /** With no order there is no time: remaining_time becomes "0", which still parses. */
    public static void clearOrderCache(Context context) {
        context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
                .putString("remaining_time", "0").remove("verification").apply();
    }
}
