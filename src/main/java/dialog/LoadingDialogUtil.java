/*
 * Holds one static progress dialog. show closes any earlier one first so two never stack, and
 * dismiss clears the reference.
 */
package dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialogUtil {

    private static ProgressDialog dialog;

    public static void show(Context context, String msg) {
        dismiss();
        dialog = ProgressDialog.show(context, null, msg);
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
