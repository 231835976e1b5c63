/*
 * Builds a transparent-themed dialog from djm_rmj_dialog_temperature, holding a wheel of 30 to 45
 * and a confirm button. create fills the wheel and registers a listener that copies each selection
 * into selectedValue. It then selects 37, which fires that listener, so selectedValue is already
 * set when the caller gets the dialog.
 */
package com.dj.djmclient.ui.rmj.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dj.djmclient.pickerview.WheelView.WheelPicker;
import com.dj.djmshare_dy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the K11 temperature in whole degrees. The caller sets the confirm button's click handling
 * after create() and reads selectedValue.
 */
public class TemperatureDialog extends Dialog {

    public TemperatureDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Activity context;
        /** Null until create() runs. */
        public WheelPicker picker;
        public TextView confirmButton;
        /** Always the item the wheel shows as selected. */
        public String selectedValue;

        public Builder(Activity context) {
            this.context = context;
        }

        public TemperatureDialog create() {
            TemperatureDialog dialog = new TemperatureDialog(context, R.style.transparentDialog);
            // Inflated without a parent; setContentView below attaches it to the dialog.
            View view = LayoutInflater.from(context).inflate(R.layout.djm_rmj_dialog_temperature, null);
            picker = view.findViewById(R.id.djm_rmj_dialog_picker);
            confirmButton = view.findViewById(R.id.djm_rmj_dialog_confirm);
            List<String> items = new ArrayList<>();
            // Sixteen items from "30" to "45" inclusive, so the default "37" sits at position 7.
            for (int i = 30; i <= 45; i++) {
                items.add(String.valueOf(i));
            }
            picker.setData(items);
            // Must be registered before setSelected runs; otherwise selectedValue would stay null
            // until the user drags.
            picker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker wheelPicker, String item, int position) {
                    selectedValue = item;
                }
            });
            // Goes through setSelectedItemPosition, which notifies the listener even though the
            // wheel starts at position 0.
            picker.setSelected("37");//默认温度
            dialog.setContentView(view);
            return dialog;
        }
    }
}
