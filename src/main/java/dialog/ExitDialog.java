/*
 * Shows a new leave-confirmation dialog on each call, with no check for one already open.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dj.djmshare_dy.R;

public class ExitDialog {

    /** Asks to leave; confirm finishes the activity. */
    public static void show(final Activity activity) {
        // Cancel has no listener, so it only closes the dialog and the activity stays.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_tip)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
