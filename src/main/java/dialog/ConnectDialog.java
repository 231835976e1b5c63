/*
 * Keeps at most one connect-failure dialog in static fields and sends its two buttons to one
 * static listener. show replaces a dialog that is no longer showing or whose screen was destroyed.
 * dismiss closes the dialog and clears both references, so no finished activity is held.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dj.djmshare_dy.R;

/** The "device not connected" dialog, one at a time. */
public class ConnectDialog {

    public interface OnConnectListener {
        void onRetry();

        void onSetting(Context context);
    }

    /**
     * Set together with owner and cleared together with it, so owner is never null while this is
     * non-null.
     */
    private static AlertDialog dialog;
    private static Activity owner;
    private static OnConnectListener listener;

    public static void setOnConnectListener(OnConnectListener l) {
        listener = l;
    }

    public static void show(final Activity activity) {
        // A dialog left over from a destroyed screen does not block a new one.
        if (dialog != null && dialog.isShowing() && !owner.isDestroyed()) {
            return;
        }
        owner = activity;
        // Each button closes the dialog when clicked. The field then points to a dialog that is
        // not showing, and the check above lets a new one open.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.The_device_not_connet)
                .setPositiveButton(R.string.connect_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onRetry();
                        }
                    }
                })
                .setNegativeButton(R.string.connect_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // Passes the activity that opened this dialog, not whatever owner is
                            // current.
                            listener.onSetting(activity);
                        }
                    }
                })
                .show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
    }
}
