/*
 * Builds the settings screen: a device picture, the signed-in employee's details and rows that
 * open other screens or change stored settings. initView binds every view and picks one of two
 * palettes, initListener wires the rows, and onResume fills everything from PrefsStore, so it
 * relies on initView having run first. Renewal data is fetched only when the handler gets message
 * 524289; the reply is cached in PrefsStore and updateRenewRemaining draws the row from that
 * cache. The waiting-time rows and the temperature row write their choice to PrefsStore and then
 * notify the matching physiotherapy fragment through its static instance and handler.
 */
package com.dj.djmclient.ui.setting.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.djmclient.base.BaseDjmFragment;
import com.dj.djmclient.pickerview.WheelView.WheelPicker;
import com.dj.djmclient.ui.cbxdy.activity.DjmCbxdyResetCountActivity;
import com.dj.djmclient.ui.jbs.activity.DjmJbsModeChooseActivity;
import com.dj.djmclient.ui.rmj.fragment.DjmRmjPhyFragment;
import com.dj.djmclient.ui.rmj.widget.TemperatureDialog;
import com.dj.djmclient.ui.s520.fragment.DjmPhyFragment_s520;
import com.dj.djmclient.ui.s520.fragment.DjmPhyFragment_s520_ns;
import com.dj.djmclient.ui.setting.activity.DjmAboutActivity;
import com.dj.djmclient.ui.setting.activity.DjmBluetoothActivity;
import com.dj.djmclient.ui.setting.activity.DjmRenewActivity;
import com.dj.djmclient.ui.setting.bean.DeviceValidtimeData;
import com.dj.djmshare_dy.R;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import account.ExitHelper;
import state.AppState;
import util.LogUtil;
import util.PrefsStore;
import util.ToastUtil;

import okhttp3.Call;

/**
 * Description: 设置
 */
public class DjmSetFragment extends BaseDjmFragment {
    private ImageView deviceImage;//仪器图标
    private TextView employeeName;//员工名称
    private TextView occupationText;//员工岗位
    private TextView employeeInfo;//员工ID | 昵称
    private RelativeLayout bluetoothLayout;//蓝牙
    private RelativeLayout aboutLayout;//关于
    private RelativeLayout renewLayout;//设备续费
    private RelativeLayout modeLayout;//模式
    private RelativeLayout resetLayout;//重置
    private RelativeLayout temperatureLayout;//温度值
    private RelativeLayout exitLayout;//退出登录
    private TextView temperatureText;//温度值显示
    private TextView renewRemainingText;//设备剩余续费
    /**
     * Set to the newest bound fragment in initView and never cleared here, so other classes can
     * reach the handler through it.
     */
    public static DjmSetFragment instance = null;
    private RelativeLayout stepWaitingLayout;//步进等待时间
    private TextView stepWaitingText;//步进等待时间数值显示
    private RelativeLayout startWaitingLayout;//起步等待时间
    private TextView startWaitingText;//起步等待时间数值显示

    private RelativeLayout backgroundLayout;//背景颜色
    private RelativeLayout topBg;//背景
    private RelativeLayout infoBg;//背景
    private LinearLayout bluetoothAboutLayout;//蓝牙 关于
    private ImageView aboutIcon;//关于图标
    private TextView aboutText;//关于文字
    private ImageView renewIcon;//续费图标
    private TextView renewText;//续费文字

    /**
     * At most one waiting popup is kept here; each show, confirm or cancel dismisses the showing
     * one and sets the field to null.
     */
    private PopupWindow popupWindow = null;//弹窗
    /**
     * Filled with "1" to "20" by initData, so wheel position p always means p + 1 seconds.
     */
    List<String> waitingItems = new ArrayList<>();
    private ConstraintLayout popLayout;//弹窗加载容器所有view
    private TextView popTitleText;//弹窗标题
    private TextView popConfirmText;//弹窗确定
    private TextView popCancelText;//弹窗取消
    /**
     * Replaced on every popup; the confirm listener reads whichever picker belongs to the popup
     * last built.
     */
    private WheelPicker wheelPicker;//弹窗滚动条

    @Override
    protected int getLayoutId() {
        return R.layout.djm_fragment_setting;
    }

    @Override
    public void initData() {
        LogUtil.d("TAG", " Fragment懒加载 ----- " + "DjmSetFragment" + "  ");

        // 等待时间选项 1~20 秒
        for (int i = 1; i <= 20; i++) {
            waitingItems.add(String.valueOf(i));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String deviceCode = PrefsStore.get("device_code");
        // Picks the picture by the stored device code; a code not listed leaves the image as it
        // was.
        if ("K1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k1_set_instrument_p1);
        } else if ("K2".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k2_set_instrument_p2);
        } else if ("K3".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k3_set_instrument_p3);
        } else if ("K4".equals(deviceCode)) {
            // Extra rows are only ever made visible here, never hidden, so their hidden state for
            // other codes comes from the layout.
            modeLayout.setVisibility(View.VISIBLE);
            deviceImage.setImageResource(R.drawable.djm_k4_set_instrument_p4);
        } else if ("K6".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k6_set_instrument_p6);
        } else if ("K8".equals(deviceCode)) {
            resetLayout.setVisibility(View.VISIBLE);
            deviceImage.setImageResource(R.drawable.djm_k8_set_instrument_p8);
        } else if ("K11".equals(deviceCode)) {
            temperatureLayout.setVisibility(View.VISIBLE);
            deviceImage.setImageResource(R.drawable.djm_k11_set_instrument_p11);
            // The temperature text is refreshed only for the one code that shows the temperature
            // row.
            updateTemperatureText();
        } else if ("K13".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k13_set_instrument_p13);
        } else if ("T1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k1_set_instrument_t1);
        } else if ("K16".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k16_set_instrument_p16);
        } else if ("K16-U".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k16u_set_instrument_p16u);
        } else if ("Z1".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_z1_set_instrument_z1);
        } else if ("M2".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_m2_set_instrument_m2);
        } else if ("K21".equals(deviceCode)) {
            deviceImage.setImageResource(R.drawable.djm_k21_set_instrument_p21);
        } else if ("S520".equals(deviceCode)) {
            startWaitingLayout.setVisibility(View.VISIBLE);
            stepWaitingLayout.setVisibility(View.VISIBLE);
            deviceImage.setImageResource(R.drawable.djm_s520_set_instrument_s520);
        }else if("K23".equals(deviceCode)){
            deviceImage.setImageResource(R.drawable.djm_k3_set_instrument_p3);
        }else if("DHA02-1".equals(deviceCode)){
            deviceImage.setImageResource(R.drawable.djm_k3_set_instrument_p3);
        }else if("DKM1".equals(deviceCode)){
            deviceImage.setImageResource(R.drawable.djm_dkm1_set_instrument_dkm1);
        }else if("D1".equals(deviceCode)){
            deviceImage.setImageResource(R.drawable.djm_d1_set_instrument_d1);
        }else if("K66".equals(deviceCode)){
            deviceImage.setImageResource(R.drawable.djm_d1_set_instrument_k66);
        }else if("W2".equals(deviceCode)){
            deviceImage.setImageResource(R.drawable.djm_d1_set_instrument_w2);
        }else if("DME5-3-003-A".equals(deviceCode)){
            deviceImage.setImageResource(R.drawable.set_dme53003a);
        }else if("K1-Pro".equals(deviceCode)){
            deviceImage.setImageResource(R.drawable.djm_k1pro_set_instrument_pro);
        }else if("DHL01-2".equals(deviceCode)){
            deviceImage.setImageResource(R.drawable.djm_dh01_2_set_instrument);
        }


        String djmEmpName = PrefsStore.get("djm_emp_name");//真实姓名
        String djmName = PrefsStore.get("djm_name");//昵称
        String djmProfessionname = PrefsStore.get("djm_professionname");//岗位
        String djmOpid = PrefsStore.get("opid");//ID
        String djmStartWaiting = PrefsStore.get("djm_start_waiting");
        String djmStepWaiting = PrefsStore.get("djm_step_waiting");
        //岗位转换不同语言
        if (TextUtils.isEmpty(djmProfessionname)) {
            // A missing title becomes "", a known Chinese title becomes the localized string, and
            // any other title is shown unchanged.
            djmProfessionname = "";
        } else if ("操作师".equalsIgnoreCase(djmProfessionname)) {
            djmProfessionname = getString(R.string.djm_professionname_operator);
        } else if ("治疗师".equalsIgnoreCase(djmProfessionname)) {
            djmProfessionname = getString(R.string.djm_professionname_therapist);
        } else if ("店长".equalsIgnoreCase(djmProfessionname)) {
            djmProfessionname = getString(R.string.djm_professionname_store_manager);
        } else if ("顾问".equalsIgnoreCase(djmProfessionname)) {
            djmProfessionname = getString(R.string.djm_professionname_consultant);
        } else if ("财务".equalsIgnoreCase(djmProfessionname)) {
            djmProfessionname = getString(R.string.djm_professionname_finance);
        } else if ("管理层".equalsIgnoreCase(djmProfessionname)) {
            djmProfessionname = getString(R.string.djm_professionname_management);
        }
        employeeName.setText(djmEmpName);
        occupationText.setText(djmProfessionname);
        // Shows, for example, "ID:1024 | Amy" for opid "1024" and nickname "Amy".
        employeeInfo.setText("ID:" + djmOpid + " | " + djmName);
        // The fallbacks 10s and 5s match the wheel positions showWaitingPopup selects when nothing
        // is stored.
        if (TextUtils.isEmpty(djmStartWaiting)) {
            startWaitingText.setText("10s");
        } else {
            startWaitingText.setText(djmStartWaiting + "s");
        }
        if (TextUtils.isEmpty(djmStepWaiting)) {
            stepWaitingText.setText("5s");
        } else {
            stepWaitingText.setText(djmStepWaiting + "s");
        }
        //判断设备续费是否显示
        updateRenewRemaining();

    }

    @Override
    public void initListener() {
        super.initListener();
        bluetoothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DjmBluetoothActivity.class);
                startActivity(intent);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DjmAboutActivity.class);
                startActivity(intent);
            }
        });
        renewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored device_id the renewal screen is not opened at all.
                if (TextUtils.isEmpty(PrefsStore.get("device_id"))) {
                    ToastUtil.show(getActivity(), getString(R.string.The_instrument_is_not_connected));
                } else {
                    String isRenew = PrefsStore.get("is_renew");
                    int isRenewInt = 0;
                    if (!TextUtils.isEmpty(isRenew)) {
                        // Only "1" opens the renewal screen; an empty value counts as 0 and shows
                        // the no-renewal toast.
                        isRenewInt = Integer.parseInt(isRenew);
                    }
                    if (isRenewInt == 1) {
                        Intent intent = new Intent(getActivity(), DjmRenewActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(getActivity(), getString(R.string.the_equipment_is_in_full_equipment_do_not_need_to_renew));
                    }
                }
            }
        });
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DjmJbsModeChooseActivity.class);
                startActivity(intent);
            }
        });
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DjmCbxdyResetCountActivity.class);
                startActivity(intent);
            }
        });
        temperatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹窗处理
                TemperatureDialog.Builder builder = new TemperatureDialog.Builder(getActivity());
                // The picker and confirm button are reached through the builder, so the builder
                // must stay in scope for the confirm listener.
                TemperatureDialog dialog = builder.create();
                //获取设置的仪器温度值
                String temperatureValue = PrefsStore.get("k11_rmj_temperature_value");
                if (TextUtils.isEmpty(temperatureValue)) {
                    // Same default that updateTemperatureText shows, so the dialog opens on the
                    // value the row displays.
                    temperatureValue = "37";
                }
                builder.picker.setSelected(temperatureValue);
                builder.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saves first, then redraws the row from the saved value, so the row and
                        // the store stay in step.
                        PrefsStore.put("k11_rmj_temperature_value", builder.selectedValue);
                        updateTemperatureText();
                        if (DjmRmjPhyFragment.instance != null) {
                            // The message code is the one the existing comment ties to a
                            // temperature change; if that fragment has no live instance the new
                            // value is only stored.
                            DjmRmjPhyFragment.instance.handler.sendEmptyMessage(393238);//仪器温度值修改
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out is left entirely to ExitHelper.
                ExitHelper.exit(getActivity());
            }
        });
        startWaitingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String djmStartWaiting = PrefsStore.get("djm_start_waiting");
                // 17 selects the start-waiting title, key and default inside showWaitingPopup.
                showWaitingPopup(17, djmStartWaiting);
            }
        });
        stepWaitingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String djmStepWaiting = PrefsStore.get("djm_step_waiting");
                // Any value other than 17 is treated as the step-waiting case there.
                showWaitingPopup(18, djmStepWaiting);
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        instance = this;
        deviceImage = getContentView().findViewById(R.id.djm_set_iv_device_image);
        employeeName = getContentView().findViewById(R.id.djm_set_tv_employee_name);
        occupationText = getContentView().findViewById(R.id.djm_set_tv_occupation);
        employeeInfo = getContentView().findViewById(R.id.djm_set_tv_employee_information);
        bluetoothLayout = getContentView().findViewById(R.id.djm_set_rl_bluetooth);
        aboutLayout = getContentView().findViewById(R.id.djm_set_rl_about);
        renewLayout = getContentView().findViewById(R.id.djm_set_rl_renew);
        modeLayout = getContentView().findViewById(R.id.djm_set_rl_mode);
        resetLayout = getContentView().findViewById(R.id.djm_set_rl_reset);
        temperatureLayout = getContentView().findViewById(R.id.djm_set_rl_temperature_value);
        exitLayout = getContentView().findViewById(R.id.djm_set_rl_exit);
        temperatureText = getContentView().findViewById(R.id.djm_set_tv_temperature_value);
        renewRemainingText = getContentView().findViewById(R.id.djm_set_tv_renew_remaining);
        startWaitingLayout = getContentView().findViewById(R.id.djm_set_rl_start_waiting);
        startWaitingText = getContentView().findViewById(R.id.djm_set_tv_start_waiting_time);
        stepWaitingLayout = getContentView().findViewById(R.id.djm_set_rl_step_waiting);
        stepWaitingText = getContentView().findViewById(R.id.djm_set_tv_step_waiting_time);

        backgroundLayout = getContentView().findViewById(R.id.djm_fragment_set_bg);
        topBg = getContentView().findViewById(R.id.djm_set_rl_top_bg);
        infoBg = getContentView().findViewById(R.id.djm_set_rl_info_bg);
        bluetoothAboutLayout = getContentView().findViewById(R.id.djm_set_ll_bluetooth_and_about);
        aboutIcon = getContentView().findViewById(R.id.djm_set_about_icon);
        aboutText = getContentView().findViewById(R.id.djm_set_about_text);
        renewIcon = getContentView().findViewById(R.id.djm_set_renew_icon);
        renewText = getContentView().findViewById(R.id.djm_set_renew_text);

        // The flag chooses one of two full sets of backgrounds, icons and text colors; each branch
        // sets the same views so no view keeps a value from the other branch.
        if (AppState.isProMode) {
            backgroundLayout.setBackgroundResource(R.color.DJM_C_FFF5F5F5);//背景颜色
            topBg.setBackgroundResource(R.drawable.djm_set_set_picture_pro);//背景
            infoBg.setBackgroundResource(R.color.DJM_C_FFFFFFFF);//背景
            employeeName.setTextColor(getResources().getColor(R.color.DJM_C_FF999999));
            bluetoothAboutLayout.setBackgroundResource(R.color.DJM_C_FFFFFFFF);
            renewLayout.setBackgroundResource(R.color.DJM_C_FFFFFFFF);
            aboutIcon.setImageResource(R.drawable.djm_set_ic_about_dis_pro);//关于图标
            aboutText.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));//关于文字
            renewIcon.setImageResource(R.drawable.djm_set_ic_renew_dis_pro);//续费图标
            renewText.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));//续费文字
            occupationText.setBackgroundResource(R.drawable.djm_set_label_position_dis_pro);
        } else {
            backgroundLayout.setBackgroundResource(R.color.DJM_C_FF000000);//背景颜色
            topBg.setBackgroundResource(R.drawable.djm_set_set_picture);//背景
            infoBg.setBackgroundResource(R.color.DJM_C_FF161616);//背景
            employeeName.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
            bluetoothAboutLayout.setBackgroundResource(R.color.DJM_C_FF161616);
            renewLayout.setBackgroundResource(R.color.DJM_C_FF161616);
            aboutIcon.setImageResource(R.drawable.djm_set_ic_about_dis);//关于图标
            aboutText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));//关于文字
            renewIcon.setImageResource(R.drawable.djm_set_ic_renew_dis);//续费图标
            renewText.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));//续费文字
            occupationText.setBackgroundResource(R.drawable.djm_set_label_position_dis);
        }
    }


    /**
     * Bound to the main looper, so the view changes it makes run on the UI thread whichever thread
     * sends the message.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any exception from starting the request is caught so a bad call cannot crash the
            // handler.
            if (msg.what == 524289) {//仪器有效期  向服务发送获取有效期指令。
                try {
                    fetchValidTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 524290) {
                // Clears the renewal row without touching the cached values.
                renewRemainingText.setText("");
            }
        }
    };

    //获取服务器剩余续费时间
    private void fetchValidTime() {
        // Without a device id there is nothing to ask for, so the row is cleared and no request is
        // made.
        if (TextUtils.isEmpty(PrefsStore.get("device_id"))) {//没有设备id时不显示续费时间
            renewRemainingText.setText("");
            return;
        }
        // All three timeouts are 20 seconds and the stored device_id is sent as the deviceCode
        // parameter.
        OkHttpUtils.get()
                .url("https://api.example/Facility/getDeviceValidtime")
                .addParams("deviceCode", PrefsStore.get("device_id"))
                .build()
                .readTimeOut(20000L)//设置read超时
                .writeTimeOut(20000L)//设置write超时
                .connTimeOut(20000L)//设置连接超时
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Returns early when the fragment is detached, because getString and
                        // getActivity need an attached fragment.
                        LogUtil.d("TAG", "getDeviceValidtime-----onError------" + e);
                        if (!isAdded()) {
                            return;
                        }
                        // 判断是否为超时异常
                        if (e.toString().contains("TimeoutException")) {
                            // Matched by the exception's text, so a SocketTimeoutException also
                            // gets the timeout message and every other error gets the server
                            // message.
                            ToastUtil.show(getActivity(), getString(R.string.djm_renew_connection_timed_out));
                        } else {
                            ToastUtil.show(getActivity(), getString(R.string.djm_renew_server_exception));
                        }
                        // The row falls back to whatever was cached by an earlier successful
                        // reply.
                        updateRenewRemaining();//请求失败时按本地缓存显示续费时间
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        // A reply that fails to parse or reports no success leaves all cached
                        // values as they were.
                        LogUtil.d("TAG", "getDeviceValidtime-----onResponse------" + s);
                        try {
                            // Gson maps the JSON onto DeviceValidtimeData; a null data block skips
                            // every write.
                            DeviceValidtimeData deviceValidtimeData = new Gson().fromJson(s, DeviceValidtimeData.class);
                            if (deviceValidtimeData.isSuccess()) {
                                if (deviceValidtimeData.getData() != null) {
                                    // These six keys are the cache updateRenewRemaining and the
                                    // renew click read; expiry and server time are kept as strings
                                    // of milliseconds.
                                    PrefsStore.put("renew_tiems", deviceValidtimeData.getData().getValid());//剩余续费时间
                                    PrefsStore.put("is_renew", deviceValidtimeData.getData().getSalestauts());//1-需续费 其他-全款
                                    PrefsStore.put("renew_count", deviceValidtimeData.getData().getResiduenum());//剩余设备个数
                                    PrefsStore.put("device_shop_name", deviceValidtimeData.getData().getShopname());//门店名称
                                    PrefsStore.put("pay_time", deviceValidtimeData.getData().getPaytime());//付款时间
                                    PrefsStore.put("system_time", deviceValidtimeData.getData().getSystemtime());//后台当前时间
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not the reply parsed, so the row always reflects the
                        // current cache; a screen already left keeps only the cache.
                        if (isAdded()) {
                            updateRenewRemaining();//是否显示续费，显示续费时间。
                        }
                    }
                });
    }

    //更新是否显示续费，显示续费时间。
    private void updateRenewRemaining() {
        //取出缓存数据
        String renewTiems = PrefsStore.get("renew_tiems");
        // Draws the renewal row from cached values only, with no network call; an empty value for
        // any key counts as 0.
        String isRenew = PrefsStore.get("is_renew");
        //后台当前时间
        String systemTime = PrefsStore.get("system_time");
        //剩余设备个数
        String renewCount = PrefsStore.get("renew_count");
        // The expiry and server time are parsed as longs because millisecond timestamps do not fit
        // in an int.
        long renewTiemsInt = 0L;
        if (!TextUtils.isEmpty(renewTiems)) {
            renewTiemsInt = Long.parseLong(renewTiems);
        }
        int isRenewInt = 0;
        if (!TextUtils.isEmpty(isRenew)) {
            isRenewInt = Integer.parseInt(isRenew);
        }
        long systemTimeInt = 0L;
        if (!TextUtils.isEmpty(systemTime)) {
            systemTimeInt = Long.parseLong(systemTime);
        }
        int systemCountInt = 0;
        if (!TextUtils.isEmpty(renewCount)) {
            systemCountInt = Integer.parseInt(renewCount);
        }
        //续费时间
        long channgSystemTime = (renewTiemsInt - systemTimeInt) / 86400000;//一天86400000毫秒
        if (isRenewInt == 1) {//显示剩余设备续费时间
            String channgTime = "";
            // Zero or negative days, including the case where both times are missing, show no time
            // text.
            if (channgSystemTime <= 0) {
                channgTime = "";
            } else if (channgSystemTime >= 365) {
                // Years are whole and truncated: 800 days gives 800 / 365 = 2 years, so 364 days
                // shows as days and 365 as 1 year.
                channgTime = (channgSystemTime / 365) + " " + getResources().getString(R.string.renew_unit_year);
            } else {
                channgTime = channgSystemTime + " " + getResources().getString(R.string.renew_unit_day);
            }
            //剩余设备数显示
            String renewCountTxt = "";
            // A count of 0 or below shows no count text.
            if (systemCountInt > 0) {
                renewCountTxt = systemCountInt + " " + getString(R.string.count);
            }
            // For 40 days and 3 devices this reads "40 <day unit> 3 <count unit>"; with neither
            // part it is a single space.
            renewRemainingText.setText(channgTime + " " + renewCountTxt);
        } else {
            // Any is_renew other than 1 reads as full payment, but only while a device id is
            // stored.
            if (TextUtils.isEmpty(PrefsStore.get("device_id"))) {//如果设备未连接 续费时间不显示
                renewRemainingText.setText("");
            } else {
                renewRemainingText.setText(R.string.full_payment);
            }
        }
    }

    //温度值文字更新
    private void updateTemperatureText() {
        // An empty value shows "37℃", the same default the temperature dialog selects.
        String temperatureValue = PrefsStore.get("k11_rmj_temperature_value");
        if (TextUtils.isEmpty(temperatureValue)) {
            temperatureValue = "37℃";
        } else {
            temperatureValue = temperatureValue + "℃";
        }
        temperatureText.setText(temperatureValue);
    }

    //仪器等待显示弹窗
    private void showWaitingPopup(final int num, String storedValue) {
        //当前选中的等待时间
        int initialIndex = (num == 17 ? 10 : 5) - 1;
        // Starts from the row's default, position 9 for 17 and position 4 otherwise, and replaces
        // it with the stored value when that parses.
        try {
            if (!TextUtils.isEmpty(storedValue)) {
                // Wheel positions run from 0 to 19 for the values "1" to "20", so a stored "10"
                // selects position 9. A missing or non-numeric value leaves the wheel on the
                // default the row shows, 10 or 5.
                initialIndex = Integer.parseInt(storedValue) - 1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            // The layout is inflated with no parent, so the PopupWindow becomes the only owner of
            // rootView.
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.djm_set_waiting_pop_selector, null);
            // 释放已有的PopupWindow实例
            if (popupWindow != null && popupWindow.isShowing()) {
                // Dismissing the showing popup first keeps two popups from stacking when the row
                // is tapped twice.
                popupWindow.dismiss();
                popupWindow = null;
            }
            // A fresh window is built every time, with its own views and listeners.
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setContentView(rootView);
            // 设置弹出窗体背景颜色
            ColorDrawable background = new ColorDrawable(getResources().getColor(R.color.DJM_C_90000000));
            popupWindow.setBackgroundDrawable(background);
            //弹窗加载容器所有view
            popLayout = rootView.findViewById(R.id.djm_set_pop_cl);
            // These fields now point at the new popup's views, replacing any from a previous
            // popup.
            popTitleText = rootView.findViewById(R.id.djm_set_pop_tv_title);
            popConfirmText = rootView.findViewById(R.id.djm_set_pop_tv_confirm);
            popCancelText = rootView.findViewById(R.id.djm_set_pop_tv_cancel);
            wheelPicker = rootView.findViewById(R.id.djm_set_pop_scrollPickerView);
            // Only the title depends on num; the data and wheel settings that follow are the same
            // for both rows.
            if (num == 17) {//起步等待时间
                popTitleText.setText(R.string.djm_start_waiting);
            } else {//步进等待时间
                popTitleText.setText(R.string.djm_step_waiting);
            }
            // 设置数据源
            wheelPicker.setData(waitingItems);
            // 设置可见项数量
            wheelPicker.setVisibleItemCount(5);
            // 是否显示中间指示的线
            wheelPicker.setIndicator(true);
            // 是否循环滚动
            wheelPicker.setCyclic(true);
            // 设置当前选中项
            wheelPicker.setSelectedItemPosition(initialIndex);
            //确定
            popConfirmText.setOnClickListener(new View.OnClickListener() {
                // The chosen value is saved, shown on its row and announced to both physiotherapy
                // fragments, then the popup is closed.
                @Override
                public void onClick(View v) {
                    // Position 0 maps back to "1" and position 19 to "20", the inverse of the
                    // mapping used to open the wheel.
                    int currentSelectedValue = wheelPicker.getCurrentItemPosition() + 1; // 索引从0开始，所以加1
                    if (num == 17) {
                        PrefsStore.put("djm_start_waiting", String.valueOf(currentSelectedValue));
                        startWaitingText.setText(currentSelectedValue + "s");
                    } else {
                        PrefsStore.put("djm_step_waiting", String.valueOf(currentSelectedValue));
                        stepWaitingText.setText(currentSelectedValue + "s");
                    }
                    //通知S520页面等待时间已修改
                    if (DjmPhyFragment_s520.instance != null) {
                        // Each fragment is told only if it has a live instance; otherwise the
                        // change is just stored.
                        DjmPhyFragment_s520.instance.handler.sendEmptyMessage(2305);
                    }
                    if (DjmPhyFragment_s520_ns.instance != null) {
                        DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(2305);
                    }
                    // Clearing the field after dismissing lets the next showWaitingPopup start
                    // clean.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });
            //取消
            popCancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes without writing anything, so the row keeps its old value.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                }
            });
            //防止点击穿透 popLayout.setOnClickListener 消费事件
            popLayout.setOnClickListener(new View.OnClickListener() {
                // The empty listener consumes taps on the content so they do not pass through to
                // the views beneath.
                @Override
                public void onClick(View v) {
                    // 这里空实现，因为我们只是想消费事件
                }
            });
            // 设置弹窗的宽度和高度，这里设置为全屏
            popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            // The window fills the screen, so the translucent background covers the whole fragment
            // while the wheel is open.
            popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            // 显示窗口
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Resources.NotFoundException e) {
            // Only a missing resource is caught here; the popup is then simply not shown.
            e.printStackTrace();
        }
    }
}
