/*
 * Opens each dialog over a Robolectric activity and checks that the view fields its builder
 * exposes are the very views inside the dialog. For two of the dialogs it also checks that the
 * close button dismisses them.
 */
package app.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dj.djmclient.ui.setting.bean.RenewPayDialog;
import com.dj.djmclient.ui.setting.bean.RenewPayTipsDialog;
import com.dj.djmshare_dy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Shows the dialog and requires it to be the latest dialog Robolectric recorded and to be
     * showing.
     */
    private static void opens(Dialog dialog) {
        dialog.show();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void startTipConfirmCloses() {
        StartTipDialog.Builder builder = new StartTipDialog.Builder(activity);
        StartTipDialog dialog = builder.create();
        opens(dialog);
        // The builder field must be the same view object as the one in the layout, so that a click
        // on it reaches the dialog's own handler.
        TextView confirm = dialog.findViewById(R.id.djm_btn_dialog_start_tip_confirm);
        assertSame(builder.confirmButton, confirm);
        confirm.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void renewTipDeleteCloses() {
        RenewPayTipsDialog.Builder builder = new RenewPayTipsDialog.Builder(activity);
        RenewPayTipsDialog dialog = builder.create();
        opens(dialog);
        assertSame(builder.djm_set_renew_success_delete, dialog.findViewById(R.id.djm_set_renew_success_delete));
        builder.djm_set_renew_success_delete.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void renewPayShowsImageAndCloseButtonForTheCaller() {
        RenewPayDialog.Builder builder = new RenewPayDialog.Builder(activity);
        RenewPayDialog dialog = builder.create();
        opens(dialog);
        // Only the wiring of the image and close views is checked. No click is made, so closing is
        // left to the caller.
        assertSame(builder.djm_set_renew_qr_image, dialog.findViewById(R.id.djm_set_renew_qr_image));
        assertSame(builder.djm_set_renew_qr_image_delete, dialog.findViewById(R.id.djm_set_renew_qr_image_delete));
    }
}
