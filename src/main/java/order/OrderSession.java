package order;

import android.content.Context;

public class OrderSession {

    /** True once an order QR code has been verified. */
    public static boolean active;

    public static void clearOrderCache(Context context) {
        context.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
                .remove("remaining_time").remove("verification").apply();
    }
}
