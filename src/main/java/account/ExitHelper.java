/*
 * Removes four stored sign-in values from the private share_data preferences, then finishes this
 * activity and every activity below it in the task.
 */
package account;

import android.app.Activity;
import android.content.Context;

public class ExitHelper {

    /** Signs the employee out and closes the app's screens. */
    public static void exit(Activity activity) {
        activity.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit()
                .remove("djm_emp_name").remove("djm_name").remove("djm_professionname").remove("opid")
                .apply();
        activity.finishAffinity();
    }
}
