/*
 * Shows the stored k11_rmj_temperature_value followed by ℃. The static instance gives outside code
 * this fragment's handler while the fragment lives. Message 393238 on that handler rereads the
 * preference on the main thread. initView sets instance and onDestroy clears it.
 */
package com.dj.djmclient.ui.rmj.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.dj.djmclient.base.BaseDjmFragment;
import com.dj.djmshare_dy.R;

import util.PrefsStore;

/**
 * K11 work tab: shows the instrument temperature set in DjmSetFragment.
 */
public class DjmRmjPhyFragment extends BaseDjmFragment {
    public static DjmRmjPhyFragment instance = null;
    private TextView temperatureText;//温度值显示

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 393238) {//仪器温度值修改
                updateTemperatureText();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_rmj_phy;
    }

    @Override
    public void initView() {
        super.initView();
        instance = this;
        temperatureText = getContentView().findViewById(R.id.djm_rmj_tv_temperature_value);
        updateTemperatureText();
    }

    private void updateTemperatureText() {
        String value = PrefsStore.get("k11_rmj_temperature_value");
        // An empty or missing value shows 37, the same default TemperatureDialog selects.
        temperatureText.setText((TextUtils.isEmpty(value) ? "37" : value) + "℃");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
