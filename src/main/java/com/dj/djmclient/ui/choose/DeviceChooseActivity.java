/*
 * Shows a device picker with two lists, a normal one and a pro one, switched by two tab labels,
 * and opens the main screen for the device row a user taps. bindViews finds the views, initData
 * fills the normal list, adds a footer to each list and wires each adapter's item clicks to
 * openNormalDevice or openProDevice, and bindListeners wires the tabs. initData uses the list
 * views, so bindViews must run before it. Opening a device prepares the shared AppState, sets its
 * pro flag and writes a device code under the "device_code" key in PrefsStore before starting the
 * page. Back navigation returns to CustomerChoiceActivity, and onScan requests permissions before
 * starting the QR capture screen.
 */
package com.dj.djmclient.ui.choose;

import android.Manifest;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dj.djmclient.base.BaseDjmActivity;
import com.dj.djmclient.pro.k1pro.activity.DjmK1ProMainActivity;
import com.dj.djmclient.ui.cbxdy.activity.DjmCbxdyMainActivity;
import com.dj.djmclient.ui.choose.bean.DeviceChoose;
import com.dj.djmclient.ui.cww.DjmCwwMainActivity;
import com.dj.djmclient.ui.d1.DjmD1MainActivity;
import com.dj.djmclient.ui.dbj.activity.DjmDbjMainActivity;
import com.dj.djmclient.ui.dhl01_2.activity.DjmDHL01MainActivity;
import com.dj.djmclient.ui.dkm1.activity.DKMainActivity;
import com.dj.djmclient.ui.dzzjy.DjmDzzjyMainActivity;
import com.dj.djmclient.ui.jbs.activity.DjmJbsMainActivity;
import com.dj.djmclient.ui.k13.activity.K13MainActivity;
import com.dj.djmclient.ui.k16_u.activity.K16UMainActivity;
import com.dj.djmclient.ui.k21.activity.K21MainActivity;
import com.dj.djmclient.ui.k23.DjmK23MainActivity;
import com.dj.djmclient.ui.k66.activity.DjmK66MainActivity;
import com.dj.djmclient.ui.m2.activity.M2MainActivity;
import com.dj.djmclient.ui.rmj.activity.DjmRmjMainActivity;
import com.dj.djmclient.ui.s520.activity.DjmS520MainActivity;
import com.dj.djmclient.ui.smy.activity.DjmSmyMainActivity;
import com.dj.djmclient.ui.w2.activity.DjmLibaiMainActivity;
import com.dj.djmclient.ui.x2jbs.activity.DjmX2JbsMainActivity;
import com.dj.djmclient.ui.xdy.activity.P2MainActivity;
import com.dj.djmclient.ui.xsd.activity.DjmXsdMainActivity;
import com.dj.djmclient.ui.z1.activity.DjmZ1MainActivity;
import com.dj.djmclient.ui.zyfsy.activity.K16MainActivity;
import com.dj.djmclient.update.UpdateAppUtil;
import com.dj.djmclient.zxing.activity.WeChatCaptureActivity;
import com.dj.djmshare_dy.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import deviceadapter.DeviceNormalAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import util.LogUtil;
import util.StatusBarUtil;
import util.PrefsStore;
import util.ToastUtil;

import state.AppState;

import proadapter.DeviceProAdapter;

/**
 * Fills in the BaseDjmActivity hooks getLayoutId, bindViews, initData, bindListeners and
 * setupStatusBar, and adds the click entry points the adapters and layout call.
 */
public class DeviceChooseActivity extends BaseDjmActivity {
    private ListView normalListView;
    private ListView proListView;
    /**
     * The root and title layouts, the tab text and the two image buttons are restyled whenever a
     * tab is clicked.
     */
    private RelativeLayout rootLayout;
    private LinearLayout titleLayout;
    private TextView normalTab;
    private TextView proTab;
    private ImageButton returnButton;
    private ImageButton scanButton;
    /**
     * Rows of the normal list, filled in initData and handed to DeviceNormalAdapter;
     * openNormalDevice reads a row from it by the clicked position.
     */
    private ArrayList<DeviceChoose> normalDevices = new ArrayList<>();
    /**
     * Rows of the pro list; initData adds no rows to it, so as shown, the size check in
     * openProDevice fails for every position.
     */
    private ArrayList<DeviceChoose> proDevices = new ArrayList<>();

    /**
     * Opens the screen for the normal row at the given position; a position at or past the list
     * size does nothing, and AppState is not touched in that case.
     */
    public void openNormalDevice(int position) {
        if (position < normalDevices.size()) {
            // AppState is prepared and its pro flag cleared before the code lookup, so a row whose
            // code matches no case still leaves AppState prepared with isProMode false while no
            // page starts.
            AppState.prepare(this);
            AppState.isProMode = false;
            // Example: a row with code "k16_u" maps to index 20, and case 20 stores "K16-U" and
            // starts K16UMainActivity. The stored value differs from the list code, so adding a
            // device means editing both switches.
            String deviceCode = normalDevices.get(position).getDeviceCode();
            // Map the list's device code to the index of the screen to open
            int index;
            switch (deviceCode) {
                case "DHA02_1":
                    index = 0;
                    break;
                case "d1":
                    index = 1;
                    break;
                case "k1":
                    index = 2;
                    break;
                case "k2":
                    index = 3;
                    break;
                case "k3":
                    index = 4;
                    break;
                case "k4":
                    index = 5;
                    break;
                case "k6":
                    index = 6;
                    break;
                case "k8":
                    index = 7;
                    break;
                case "m2":
                    index = 8;
                    break;
                case "t1":
                    index = 9;
                    break;
                case "w2":
                    index = 10;
                    break;
                case "z1":
                    index = 11;
                    break;
                case "k11":
                    index = 12;
                    break;
                case "k13":
                    index = 13;
                    break;
                case "k16":
                    index = 14;
                    break;
                case "k21":
                    index = 15;
                    break;
                case "k23":
                    index = 16;
                    break;
                case "k66":
                    index = 17;
                    break;
                case "dkm1":
                    index = 18;
                    break;
                case "s520":
                    index = 19;
                    break;
                case "k16_u":
                    index = 20;
                    break;
                case "DME5_3_003_A":
                    index = 21;
                    break;
                case "dhl01_2":
                    index = 22;
                    break;
                default:
                    // A String switch matches with equals, so case counts: "K2" would fall here
                    // while "k2" maps to 3.
                    index = -1;
                    break;
            }
            // Each case logs, writes the device_code preference before startPage, and returns, so
            // at most one page starts per call. The rows initData adds, k2, k3 and k8, land in
            // cases 3, 4 and 7, opening P2MainActivity, DjmCwwMainActivity and
            // DjmCbxdyMainActivity.
            switch (index) {
                case 0:
                    LogUtil.debug("onItemClick", "---k23项目");
                    PrefsStore.put("device_code", "DHA02-1");
                    startPage(new Intent(getApplicationContext(), DjmXsdMainActivity.class));
                    return;
                case 1:
                    LogUtil.debug("onItemClick", "---D1项目");
                    PrefsStore.put("device_code", "D1");
                    startPage(new Intent(getApplicationContext(), DjmD1MainActivity.class));
                    return;
                case 2:
                    LogUtil.debug("onItemClick", "---p1项目");
                    PrefsStore.put("device_code", "K1");
                    startPage(new Intent(this, DjmSmyMainActivity.class));
                    return;
                case 3:
                    LogUtil.debug("onItemClick", "---p2项目");
                    LogUtil.debug("test", "-------------k2");
                    PrefsStore.put("device_code", "K2");
                    startPage(new Intent(getApplicationContext(), P2MainActivity.class));
                    return;
                case 4:
                    LogUtil.debug("onItemClick", "---p3项目");
                    PrefsStore.put("device_code", "K3");
                    startPage(new Intent(getApplicationContext(), DjmCwwMainActivity.class));
                    return;
                case 5:
                    LogUtil.debug("onItemClick", "---p4项目");
                    PrefsStore.put("device_code", "K4");
                    startPage(new Intent(this, DjmJbsMainActivity.class));
                    return;
                case 6:
                    LogUtil.debug("onItemClick", "---p6项目");
                    PrefsStore.put("device_code", "K6");
                    startPage(new Intent(this, DjmDzzjyMainActivity.class));
                    return;
                case 7:
                    LogUtil.debug("onItemClick", "---k8项目");
                    PrefsStore.put("device_code", "K8");
                    startPage(new Intent(this, DjmCbxdyMainActivity.class));
                    return;
                case 8:
                    LogUtil.debug("onItemClick", "---m2项目");
                    PrefsStore.put("device_code", "M2");
                    startPage(new Intent(getApplicationContext(), M2MainActivity.class));
                    return;
                case 9:
                    LogUtil.debug("onItemClick", "---T1项目");
                    PrefsStore.put("device_code", "T1");
                    startPage(new Intent(getApplicationContext(), DjmDbjMainActivity.class));
                    return;
                case 10:
                    LogUtil.debug("onItemClick", "---W2项目");
                    PrefsStore.put("device_code", "W2");
                    startPage(new Intent(getApplicationContext(), DjmLibaiMainActivity.class));
                    return;
                case 11:
                    LogUtil.debug("onItemClick", "---z1项目");
                    PrefsStore.put("device_code", "Z1");
                    startPage(new Intent(getApplicationContext(), DjmZ1MainActivity.class));
                    return;
                case 12:
                    LogUtil.debug("onItemClick", "---k11项目");
                    PrefsStore.put("device_code", "K11");
                    startPage(new Intent(this, DjmRmjMainActivity.class));
                    return;
                case 13:
                    LogUtil.debug("onItemClick", "---k13项目");
                    PrefsStore.put("device_code", "K13");
                    startPage(new Intent(getApplicationContext(), K13MainActivity.class));
                    return;
                case 14:
                    LogUtil.debug("onItemClick", "---k16项目");
                    PrefsStore.put("device_code", "K16");
                    startPage(new Intent(getApplicationContext(), K16MainActivity.class));
                    return;
                case 15:
                    LogUtil.debug("onItemClick", "---k21项目");
                    PrefsStore.put("device_code", "K21");
                    startPage(new Intent(getApplicationContext(), K21MainActivity.class));
                    return;
                case 16:
                    LogUtil.debug("onItemClick", "---k23项目");
                    PrefsStore.put("device_code", "K23");
                    startPage(new Intent(getApplicationContext(), DjmK23MainActivity.class));
                    return;
                case 17:
                    LogUtil.debug("onItemClick", "---k66项目");
                    PrefsStore.put("device_code", "K66");
                    startPage(new Intent(getApplicationContext(), DjmK66MainActivity.class));
                    return;
                case 18:
                    LogUtil.debug("onItemClick", "---DKM1项目");
                    PrefsStore.put("device_code", "DKM1");
                    startPage(new Intent(getApplicationContext(), DKMainActivity.class));
                    return;
                case 19:
                    LogUtil.debug("onItemClick", "---S520项目");
                    PrefsStore.put("device_code", "S520");
                    startPage(new Intent(getApplicationContext(), DjmS520MainActivity.class));
                    return;
                case 20:
                    LogUtil.debug("onItemClick", "---k16-u项目");
                    PrefsStore.put("device_code", "K16-U");
                    startPage(new Intent(getApplicationContext(), K16UMainActivity.class));
                    return;
                case 21:
                    LogUtil.debug("onItemClick", "---DME5-03-003-A项目");
                    PrefsStore.put("device_code", "DME5-3-003-A");
                    startPage(new Intent(getApplicationContext(), DjmX2JbsMainActivity.class));
                    return;
                case 22:
                    LogUtil.debug("onItemClick", "---DHL01-2项目");
                    PrefsStore.put("device_code", "DHL01-2");
                    startPage(new Intent(getApplicationContext(), DjmDHL01MainActivity.class));
                    return;
                // Reached for index -1 from an unmatched code: nothing is stored and no page
                // starts.
                default:
                    return;
            }
        }
    }

    /**
     * Pro counterpart of openNormalDevice with the same size guard; it sets isProMode to true
     * after AppState.prepare.
     */
    public void openProDevice(int position) {
        if (position < proDevices.size()) {
            AppState.prepare(this);
            AppState.isProMode = true;
            String deviceCode = proDevices.get(position).getDeviceCode();
            // Only the code "k1_Pro" is handled, storing "K1-Pro"; any other in-range code still
            // prepares AppState and sets the pro flag but starts nothing.
            if (deviceCode.equals("k1_Pro")) {
                LogUtil.debug("onItemClick", "---k1_Pro项目");
                PrefsStore.put("device_code", "K1-Pro");
                startPage(new Intent(getApplicationContext(), DjmK1ProMainActivity.class));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_device_choose;
    }

    /**
     * Does not call super, so the default back handling does not run; it starts
     * CustomerChoiceActivity and finishes this screen, the same two steps as
     * onDjmDeviceChooseBack.
     */
    @Override
    public void onBackPressed() {
        startPage(new Intent(getApplicationContext(), CustomerChoiceActivity.class));
        finish();
    }

    /**
     * Takes a View, the signature a click handler named in layout XML needs; it repeats
     * onBackPressed's steps.
     */
    public void onDjmDeviceChooseBack(View view) {
        startPage(new Intent(getApplicationContext(), CustomerChoiceActivity.class));
        finish();
    }

    /**
     * Fills the normal list and wires both adapters. It dereferences normalListView and
     * proListView, so if bindViews has not set them first it throws NullPointerException.
     */
    @Override
    public void initData() {
        super.initData();
        // Each DeviceChoose gets the lower-case code that openNormalDevice switches on, a card
        // drawable, a label and a localized description. These codes must match the case labels
        // there, or a tap starts nothing.
        this.normalDevices.add(new DeviceChoose("k2", R.drawable.djm_item_bg_xiandiaoyi_card, "K2", getString(R.string.djm_V_face_Shaping), false));
        this.normalDevices.add(new DeviceChoose("k3", R.drawable.djm_item_bg_ciwawa_card, "K3", getString(R.string.djm_Intensive_Care_Skin_Expert), false));
        this.normalDevices.add(new DeviceChoose("k8", R.drawable.djm_item_bg_ciboxiandiaoyi_card, "K8", getString(R.string.djm_Firming_skin_whitening_and_moisturizing), false));
        // Each list gets its own footer, inflated without a parent, so it takes no layout params
        // from the list.
        View footer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.djm_item_device_choose_last, null);
        ((TextView) footer.findViewById(R.id.tv_more_instruments)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/myttf.ttf"));
        View proFooter = LayoutInflater.from(getApplicationContext()).inflate(R.layout.djm_item_device_choose_last, null);
        ((TextView) proFooter.findViewById(R.id.tv_more_instruments)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/myttf.ttf"));
        // Footers are added before setAdapter; before API 19, ListView throws if addFooterView
        // comes after setAdapter.
        this.normalListView.addFooterView(footer);
        this.proListView.addFooterView(proFooter);
        DeviceNormalAdapter normalAdapter = new DeviceNormalAdapter(getApplicationContext(), this.normalDevices);
        // Item clicks pass a position into normalDevices through openNormalDevice, whose size
        // check drops any position past the rows.
        normalAdapter.setOnItemClickListener(new DeviceNormalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openNormalDevice(position);
            }
        });
        DeviceProAdapter proAdapter = new DeviceProAdapter(getApplicationContext(), this.proDevices);
        proAdapter.setOnItemClickListener(new DeviceProAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openProDevice(position);
            }

            // Long presses on pro rows reach this listener and are ignored.
            @Override
            public void onItemLongClick(int position) {
            }
        });
        this.normalListView.setAdapter(normalAdapter);
        this.proListView.setAdapter(proAdapter);
        // Runs once both adapters are set, handing this activity to UpdateAppUtil's shared
        // instance with false as the second argument.
        UpdateAppUtil.getInstance().requestApp(this, false);
    }

    /**
     * Each tab handler writes AppState.isProMode at once, so the flag follows the visible tab even
     * before any device is opened.
     */
    @Override
    public void bindListeners() {
        super.bindListeners();
        this.normalTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.isProMode = false;
                // The hidden list is GONE, so it also takes up no space.
                normalListView.setVisibility(View.VISIBLE);
                proListView.setVisibility(View.GONE);
                // Styling sits in a try block: if a resource call throws, the stack trace is
                // printed, and the list switch made above stays in effect.
                try {
                    StatusBarUtil.setStatusBarMode(DeviceChooseActivity.this, false);
                    rootLayout.setBackgroundResource(R.color.DJM_C_FF1F1F1F);
                    titleLayout.setBackgroundResource(R.drawable.djm_device_choose_title_bg);
                    normalTab.setTextColor(getResources().getColor(R.color.DJM_C_FFFFFFFF));
                    returnButton.setImageResource(R.drawable.djm_device_return_btn_sel);
                    scanButton.setImageResource(R.drawable.scan);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.proTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.isProMode = true;
                normalListView.setVisibility(View.GONE);
                proListView.setVisibility(View.VISIBLE);
                try {
                    // Pro passes true and sets a white root background, while normal passes false
                    // and a dark one. Both handlers set the same six things, status bar, root,
                    // title, tab color, return icon and scan icon, so a newly themed view must be
                    // added to both.
                    StatusBarUtil.setStatusBarMode(DeviceChooseActivity.this, true);
                    rootLayout.setBackgroundResource(R.color.DJM_C_FFFFFFFF);
                    titleLayout.setBackgroundResource(R.drawable.djm_device_choose_title_pro_bg);
                    normalTab.setTextColor(getResources().getColor(R.color.DJM_C_FF666666));
                    returnButton.setImageResource(R.drawable.djm_device_return_btn_sel_pro);
                    scanButton.setImageResource(R.drawable.scan_pro);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up views by id into the fields that initData and bindListeners later read, so it must
     * run before them.
     */
    @Override
    public void bindViews() {
        super.bindViews();
        this.normalListView = findViewById(R.id.djm_activity_device_choose_list_view);
        this.proListView = findViewById(R.id.djm_activity_device_choose_list_view_pro);
        this.rootLayout = findViewById(R.id.djm_activity_device_choose_bg);
        this.titleLayout = findViewById(R.id.djm_device_choose_ll_bg);
        this.normalTab = findViewById(R.id.djm_device_choose_tv_list_01);
        this.proTab = findViewById(R.id.djm_device_choose_tv_list_02);
        this.returnButton = findViewById(R.id.djm_device_choose_return);
        this.scanButton = findViewById(R.id.ib_device_choose_scan);
    }

    /**
     * Initial status bar setup is left to StatusBarUtil; the tab handlers later switch its mode
     * per tab.
     */
    @Override
    public void setupStatusBar() {
        StatusBarUtil.setup(this);
    }

    /**
     * Builds a new RxPermissions on each tap and requests three permissions. requestEach emits a
     * separate Permission for each name, so accept runs once for each of them.
     */
    public void onScan(View view) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                // Only the camera's result acts: its grant starts the capture screen once for a
                // result with request code 15, without the no-screen check, and its denial shows
                // a toast. The storage results only log.
                if (permission.granted) {
                    LogUtil.info(permission.name + " is granted.");
                    if (!Manifest.permission.CAMERA.equals(permission.name)) {
                        return;
                    }
                    Intent intent = new Intent(DeviceChooseActivity.this, WeChatCaptureActivity.class);
                    intent.putExtra("tip_string", getString(R.string.please_scan_instrument_QR_code));
                    intent.putExtra("isValidateNoScreen", false);
                    startPageForResult(intent, 15);
                } else if (permission.shouldShowRequestPermissionRationale) {
                    LogUtil.info(permission.name + " is denied. More info should be provided.");
                } else {
                    LogUtil.info(permission.name + " is denied.");
                    if (Manifest.permission.CAMERA.equals(permission.name)) {
                        ToastUtil.show(DeviceChooseActivity.this, getString(R.string.please_open_camera_permission));
                    }
                }
            }
        });
    }
}
