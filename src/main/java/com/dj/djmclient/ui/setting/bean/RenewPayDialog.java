/*
 * Builds a dialog in the djm_qr_code_dialog style whose content comes from dialog_renew_pay and
 * holds an image and an image button. create() inflates the layout, stores both views in public
 * fields and installs the layout as the dialog's content. No click listener is set here, so
 * callers use those fields after create() to fill the image or make the button do anything.
 */
package com.dj.djmclient.ui.setting.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dj.djmshare_dy.R;

public class RenewPayDialog extends Dialog {

    public RenewPayDialog(Context context) {
        super(context);
    }

    public RenewPayDialog(Context context, int theme) {
        super(context, theme);
    }

    protected RenewPayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Activity context;
        /**
         * Null until create() runs; each create() call replaces it with the view of the newest
         * dialog.
         */
        public ImageView djm_set_renew_qr_image;
        public ImageButton djm_set_renew_qr_image_delete;


        public Builder(Activity context) {
            this.context = context;
        }

        public RenewPayDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RenewPayDialog dialog = new RenewPayDialog(context, R.style.djm_qr_code_dialog);
            // Inflated with no parent, so the layout's root gets its size from the params passed
            // to addContentView below.
            View view = inflater.inflate(R.layout.dialog_renew_pay, null);
            djm_set_renew_qr_image = view.findViewById(R.id.djm_set_renew_qr_image);
            djm_set_renew_qr_image_delete = view.findViewById(R.id.djm_set_renew_qr_image_delete);

            dialog.addContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // setContentView replaces whatever the window holds, leaving this view as the dialog's
            // only content.
            dialog.setContentView(view);

            return dialog;
        }
    }
}
