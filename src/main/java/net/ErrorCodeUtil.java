/*
 * Turns a negative request result code into a short toast of the matching string resource.
 */
package net;

import android.content.Context;
import android.widget.Toast;

import com.dj.djmshare_dy.R;

public class ErrorCodeUtil {

    /**
     * -2 timeout, -3 network error, -4 empty answer, -5 unreadable answer.
     */
    public static void showError(Context context, int code) {
        int res;
        switch (code) {
            case -2:
                res = R.string.http_error_timeout;
                break;
            case -3:
                res = R.string.http_error_network;
                break;
            case -4:
                res = R.string.http_error_empty;
                break;
            case -5:
                res = R.string.http_error_unreadable;
                break;
            // Any other code, such as the -1 that comes with a success, shows nothing.
            default:
                return;
        }
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }
}
