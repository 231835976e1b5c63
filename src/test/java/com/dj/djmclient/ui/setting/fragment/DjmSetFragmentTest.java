/*
 * Exercises the settings tab opened inside several device main screens: which image and optional
 * rows each device code shows, the employee details and text colour, row navigation and sign-out,
 * renewal gating, the valid-time request with its caching and formatting, and the K11 temperature
 * and S520 waiting-time pickers. open() stores the device code, sets up the main activity and
 * clicks its settings tab. online() adds a mock backend and a device id. ask() and send() push a
 * message code into the fragment's handler, run the looper, drain the backend and return the
 * renewal text. Teardown resets the static pro-mode flag and stops any server.
 */
package com.dj.djmclient.ui.setting.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.dj.djmclient.pickerview.WheelView.WheelPicker;
import com.dj.djmclient.pickerview.WheelView.WheelPickerTest;
import com.dj.djmclient.ui.cbxdy.activity.*;
import com.dj.djmclient.ui.jbs.activity.*;
import com.dj.djmclient.ui.rmj.activity.DjmRmjMainActivity;
import com.dj.djmclient.ui.s520.activity.DjmS520MainActivity;
import com.dj.djmclient.ui.setting.activity.*;
import com.dj.djmclient.ui.smy.activity.DjmSmyMainActivity;
import com.dj.djmshare_dy.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.SocketTimeoutException;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import state.AppState;
import testutil.Backend;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class DjmSetFragmentTest {
    /**
     * DAY is 24·60·60·1000 ms; the fake replies report NOW as the system time, and valid times are
     * NOW plus whole days.
     */
    private static final long NOW = 1_700_000_000_000L, DAY = 86_400_000L;
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        // The flag is static and would otherwise carry over into later tests.
        AppState.isProMode = false;
        if (server != null) server.shutdown();
    }

    private static ActivityController<? extends Activity> open(Class<? extends Activity> type, String code) {
        PrefsStore.put("device_code", code);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
        // The settings tab only appears after the main screen's set tab is clicked.
        click(screen.get().findViewById(R.id.djm_main_tv_set));
        return screen;
    }

    private static void click(View v) {
        v.performClick();
        // Runs the work posted by the click before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheStoredDevicesImageAndItsRows() {
        // Each case lists the activity, the device code and the expected image, then the optional
        // rows that code shows; K1 shows none of them.
        Object[][] cases = {{DjmSmyMainActivity.class, "K1", R.drawable.djm_k1_set_instrument_p1},
                {DjmJbsMainActivity.class, "K4", R.drawable.djm_k4_set_instrument_p4, R.id.djm_set_rl_mode},
                {DjmCbxdyMainActivity.class, "K8", R.drawable.djm_k8_set_instrument_p8, R.id.djm_set_rl_reset},
                {DjmRmjMainActivity.class, "K11", R.drawable.djm_k11_set_instrument_p11, R.id.djm_set_rl_temperature_value},
                {DjmS520MainActivity.class, "S520", R.drawable.djm_s520_set_instrument_s520, R.id.djm_set_rl_start_waiting, R.id.djm_set_rl_step_waiting}};
        int[] extras = {R.id.djm_set_rl_mode, R.id.djm_set_rl_reset, R.id.djm_set_rl_temperature_value,
                R.id.djm_set_rl_start_waiting, R.id.djm_set_rl_step_waiting};
        for (Object[] c : cases) {
            Activity a = open((Class<? extends Activity>) c[0], (String) c[1]).get();
            ImageView image = a.findViewById(R.id.djm_set_iv_device_image);
            assertEquals(c[2], shadowOf(image.getDrawable()).getCreatedFromResId());
            for (int row : extras) {
                // Rows listed after index 2 must be visible and every other optional row hidden;
                // the message names the code and row.
                boolean brought = Arrays.asList(c).subList(3, c.length).contains(row);
                assertEquals(c[1] + " " + row, brought, a.findViewById(row).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void showsTheEmployeeInThisLanguageAndTheTheme() {
        PrefsStore.put("djm_emp_name", "张三");
        PrefsStore.put("djm_name", "Zhang");
        PrefsStore.put("opid", "42");
        AppState.isProMode = true;
        ActivityController<? extends Activity> screen = open(DjmSmyMainActivity.class, "K1");
        Activity a = screen.get();
        // Pairs of stored profession name and expected shown text; each pause and resume makes the
        // fragment read the stored value again.
        String[] professions = {"操作师", "Operator", "治疗师", "Therapist", "店长", "Store manager",
                "顾问", "Consultant", "财务", "Finance", "管理层", "Management"};
        for (int i = 0; i < professions.length; i += 2) {
            PrefsStore.put("djm_professionname", professions[i]);
            screen.pause().resume();
            assertEquals(professions[i + 1], text(a, R.id.djm_set_tv_occupation));
        }
        assertEquals("张三", text(a, R.id.djm_set_tv_employee_name));
        // Built as "ID:" + opid + " | " + djm_name.
        assertEquals("ID:42 | Zhang", text(a, R.id.djm_set_tv_employee_information));
        TextView name = a.findViewById(R.id.djm_set_tv_employee_name);
        // Pro mode shows the name in grey (0xFF999999); normal mode shows it in opaque white.
        assertEquals(0xFF999999, name.getCurrentTextColor());
        AppState.isProMode = false;
        name = open(DjmSmyMainActivity.class, "K1").get().findViewById(R.id.djm_set_tv_employee_name);
        assertEquals(0xFFFFFFFF, name.getCurrentTextColor());
    }

    @Test
    public void rowsOpenTheirScreensAndExitSignsOut() {
        Activity a = open(DjmJbsMainActivity.class, "K4").get();
        // Parallel arrays: each row click must start the screen at the same index, including the
        // Cbxdy reset-count screen from a K4 device.
        int[] rows = {R.id.djm_set_rl_bluetooth, R.id.djm_set_rl_about, R.id.djm_set_rl_mode, R.id.djm_set_rl_reset};
        Class<?>[] screens = {DjmBluetoothActivity.class, DjmAboutActivity.class, DjmJbsModeChooseActivity.class,
                DjmCbxdyResetCountActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(a.findViewById(rows[i]));
            assertEquals(screens[i].getName(), started(a));
        }
        String[] employee = {"djm_emp_name", "djm_name", "djm_professionname", "opid"};
        for (String key : employee) PrefsStore.put(key, "x");
        click(a.findViewById(R.id.djm_set_rl_exit));
        // Exit clears all four employee keys to empty and finishes the activity.
        for (String key : employee) assertEquals(key, "", PrefsStore.get(key));
        assertTrue(a.isFinishing());
    }

    @Test
    public void renewOpensOnlyWhenRenewalApplies() {
        Activity a = open(DjmSmyMainActivity.class, "K1").get();
        View renew = a.findViewById(R.id.djm_set_rl_renew);
        click(renew);
        // Without a device id, the renew row only shows a toast.
        assertEquals("The instrument is not connected", ShadowToast.getTextOfLatestToast());
        PrefsStore.put("device_id", "D7");
        // is_renew "1" opens the renew screen; "2" shows a toast and starts nothing.
        PrefsStore.put("is_renew", "1");
        click(renew);
        assertEquals(DjmRenewActivity.class.getName(), started(a));
        PrefsStore.put("is_renew", "2");
        click(renew);
        assertEquals("The equipment is fully paid and needs no renewal", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private ActivityController<? extends Activity> online() throws Exception {
        server = Backend.start();
        PrefsStore.put("device_id", "D7");
        return open(DjmSmyMainActivity.class, "K1");
    }

    private String ask(String data) throws Exception {
        // A null data value queues nothing, for calls whose request fails or is never sent.
        if (data != null) server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":" + data + "}"));
        return send(524289);
    }

    private static String send(int what) throws Exception {
        // The handler message triggers the valid-time request; idling sends it, and draining lets
        // its reply be handled before the text is read.
        DjmSetFragment.instance.handler.sendEmptyMessage(what);
        shadowOf(Looper.getMainLooper()).idle();
        Backend.drain();
        return text(DjmSetFragment.instance.getView().findViewById(R.id.djm_set_tv_renew_remaining));
    }

    private static String data(long days, String status, String count) {
        // valid is NOW + days·DAY, for example 10 days gives NOW + 864,000,000; the keys are the
        // ones the fragment reads.
        return "{\"valid\":\"" + (NOW + days * DAY) + "\",\"salestauts\":\"" + status + "\",\"residuenum\":\"" + count
                + "\",\"shopname\":\"Shop A\",\"paytime\":\"2024-01-02\",\"systemtime\":\"" + NOW + "\"}";
    }

    @Test
    public void validTimeIsFetchedCachedAndShown() throws Exception {
        online();
        // 10 days and count 3 render as "10 days 3 times", and the request carries deviceCode=D7.
        assertEquals("10 days 3 times", ask(data(10, "1", "3")));
        assertEquals("/Facility/getDeviceValidtime?deviceCode=D7", server.takeRequest().getPath());
        // Key and expected value pairs that every reply field is cached under.
        String[] cached = {"renew_tiems", String.valueOf(NOW + 10 * DAY), "is_renew", "1", "renew_count", "3",
                "device_shop_name", "Shop A", "pay_time", "2024-01-02", "system_time", String.valueOf(NOW)};
        for (int i = 0; i < cached.length; i += 2) assertEquals(cached[i], cached[i + 1], PrefsStore.get(cached[i]));
        // The other message code leaves the row blank.
        assertEquals("", send(524290));
        server.shutdown();
        // With the server down, the cached values stay shown and a Server error toast appears.
        assertEquals("10 days 3 times", ask(null));
        assertEquals("Server error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validTimeAnsweredAfterLeavingIsOnlyCached() throws Exception {
        ActivityController<? extends Activity> screen = online();
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":" + data(10, "1", "3") + "}"));
        // The reply is handled only after the screen is destroyed, yet its count is still cached.
        DjmSetFragment.instance.handler.sendEmptyMessage(524289);
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause().stop().destroy();
        Backend.drain();
        assertEquals("3", PrefsStore.get("renew_count"));
    }

    @Test
    public void validTimeRowRules() throws Exception {
        online();
        // 800 days show as 2 years, while 364 stay in days. A count of 0 drops the times part and
        // leaves a trailing space, and negative days drop the day part and leave a leading space.
        assertEquals("2 years 3 times", ask(data(800, "1", "3")));
        assertEquals("364 days ", ask(data(364, "1", "0")));
        assertEquals(" 5 times", ask(data(-1, "1", "5")));
        // Status "0" shows Fully paid whatever the days and count are.
        assertEquals("Fully paid", ask(data(10, "0", "3")));
        // From here every request fails with a timeout before it reaches the server; the earlier
        // Fully paid text stays and a timeout toast appears.
        OkHttpUtils.initClient(OkHttpUtils.getOkHttpClient().newBuilder().addInterceptor(chain -> {
            throw new SocketTimeoutException();
        }).build());
        assertEquals("Fully paid", ask(null));
        assertEquals("Connection timed out", ShadowToast.getTextOfLatestToast());
        PrefsStore.put("device_id", "");
        // An empty device id blanks the row without a request, so the server saw only the first
        // four.
        assertEquals("", ask(null));
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void k11TemperatureIsPickedStoredAndShown() {
        Activity a = open(DjmRmjMainActivity.class, "K11").get();
        click(a.findViewById(R.id.djm_set_rl_temperature_value));
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelPicker wheel = dialog.findViewById(R.id.djm_rmj_dialog_picker);
        // Confirming stores the picked value and updates both the settings row and the main
        // screen's readout; reopening starts at position 8, the position of the stored 38.
        assertEquals(7, wheel.getCurrentItemPosition());
        WheelPickerTest.drag(wheel, -1.5);
        click(dialog.findViewById(R.id.djm_rmj_dialog_confirm));
        assertEquals("38", PrefsStore.get("k11_rmj_temperature_value"));
        assertEquals("38℃", text(a, R.id.djm_set_tv_temperature_value));
        assertEquals("38℃", text(a, R.id.djm_rmj_tv_temperature_value));
        click(a.findViewById(R.id.djm_set_rl_temperature_value));
        wheel = ShadowDialog.getLatestDialog().findViewById(R.id.djm_rmj_dialog_picker);
        assertEquals(8, wheel.getCurrentItemPosition());
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void s520WaitingTimesArePickedStoredAndSent() {
        PrefsStore.put("djm_start_waiting", "10");
        Activity a = open(DjmS520MainActivity.class, "S520").get();
        click(a.findViewById(R.id.djm_set_rl_start_waiting));
        View pop = popup().getContentView();
        WheelPicker wheel = pop.findViewById(R.id.djm_set_pop_scrollPickerView);
        // Wheel positions sit one below the second count, as the assertions show: 10 s at 9 and 5
        // s at 4, so dragging to 8 s stores "8".
        assertEquals(9, wheel.getCurrentItemPosition());
        WheelPickerTest.drag(wheel, 2.5);
        click(pop.findViewById(R.id.djm_set_pop_tv_confirm));
        assertEquals("8", PrefsStore.get("djm_start_waiting"));
        assertEquals("8s", text(a, R.id.djm_set_tv_start_waiting_time));
        assertEquals("Start waiting time: 8s", text(a, R.id.djm_s520_tv_start_waiting));

        click(a.findViewById(R.id.djm_set_rl_step_waiting));
        pop = popup().getContentView();
        wheel = pop.findViewById(R.id.djm_set_pop_scrollPickerView);
        assertEquals(4, wheel.getCurrentItemPosition()); // the 5s the row shows
        // Cancel discards the moved wheel, so nothing is stored and the row keeps 5s.
        WheelPickerTest.drag(wheel, 1.5);
        assertEquals(3, wheel.getCurrentItemPosition());
        click(pop.findViewById(R.id.djm_set_pop_tv_cancel));
        assertEquals("", PrefsStore.get("djm_step_waiting"));
        assertEquals("5s", text(a, R.id.djm_set_tv_step_waiting_time));
    }
}
