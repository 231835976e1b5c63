/*
 * Builds the renewal success tip dialog from dialog_renew_pay_tips in the djm_qr_code_dialog
 * style. create() inflates the layout, wires its delete button to dismiss the dialog it belongs
 * to, and installs the layout as that dialog's content, so the returned dialog is ready to show().
 */
package com.dj.djmclient.ui.setting.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dj.djmshare_dy.R;

/**
 * 续费成功提示窗
 */
public class RenewPayTipsDialog extends Dialog {

    public RenewPayTipsDialog(Context context) {
        super(context);
    }

    public RenewPayTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    protected RenewPayTipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Activity context;
        /**
         * Set by create() and replaced on each call, so it refers to the button of the most
         * recently built dialog.
         */
        public ImageButton djm_set_renew_success_delete;

        public Builder(Activity context) {
            this.context = context;
        }

        public RenewPayTipsDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RenewPayTipsDialog dialog = new RenewPayTipsDialog(context, R.style.djm_qr_code_dialog);
            View view = inflater.inflate(R.layout.dialog_renew_pay_tips, null);

            djm_set_renew_success_delete = view.findViewById(R.id.djm_set_renew_success_delete);
            // The listener captures this dialog, so a button from a later create() call closes
            // only its own dialog.
            djm_set_renew_success_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.addContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // setContentView replaces whatever the window holds, leaving this view as the dialog's
            // only content.
            dialog.setContentView(view);

            return dialog;
        }
    }
}
