/*
 * Opens DeviceChooseActivity with a version answer queued on a MockWebServer and checks the device
 * cards, the screens they open, the normal and pro tabs with their colours, the back paths, the
 * scan permission flow and the update dialog. Shared state (AppState.isProMode and PrefsStore
 * values) is set to opposite values before actions, so each assertion proves the action changed
 * it. Private device lists are reached by reflection to test positions and codes that the cards
 * never offer.
 */
package com.dj.djmclient.ui.choose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dj.djmclient.pro.k1pro.activity.DjmK1ProMainActivity;
import com.dj.djmclient.ui.cbxdy.activity.DjmCbxdyMainActivity;
import com.dj.djmclient.ui.choose.bean.DeviceChoose;
import com.dj.djmclient.ui.cww.DjmCwwMainActivity;
import com.dj.djmclient.ui.xdy.activity.P2MainActivity;
import com.dj.djmclient.zxing.activity.WeChatCaptureActivity;
import com.dj.djmshare_dy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import state.AppState;
import testutil.Backend;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class DeviceChooseActivityTest {
    /**
     * versionCode 1, which the update test shows brings up no dialog.
     */
    private static final String SAME = "{\"success\":true,\"data\":{\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"\"}}";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so queued answers and recorded requests do not leak between
        // tests.
        server = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The answer is queued before the activity is built, because the version request is made
     * during setup; draining makes sure it is handled before the activity is returned.
     */
    private DeviceChooseActivity open(String answer) throws Exception {
        server.enqueue(new MockResponse().setBody(answer));
        DeviceChooseActivity activity = Robolectric.buildActivity(DeviceChooseActivity.class).setup().get();
        Backend.drain();
        return activity;
    }

    /**
     * The resource id a drawable was inflated from, used to compare images and backgrounds.
     */
    private static int res(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so null means no activity started
     * since the last call.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void listShowsTheThreeCardsAndTheFooter() throws Exception {
        DeviceChooseActivity activity = open(SAME);
        ListView list = activity.findViewById(R.id.djm_activity_device_choose_list_view);
        String[] names = {"K2", "K3", "K8"};
        int[] descriptions = {R.string.djm_V_face_Shaping, R.string.djm_Intensive_Care_Skin_Expert,
                R.string.djm_Firming_skin_whitening_and_moisturizing};
        int[] backgrounds = {R.drawable.djm_item_bg_xiandiaoyi_card, R.drawable.djm_item_bg_ciwawa_card,
                R.drawable.djm_item_bg_ciboxiandiaoyi_card};
        // Three cards plus the footer make four children.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(list.getChildAt(i), R.id.tv_device_name));
            assertEquals(activity.getString(descriptions[i]), text(list.getChildAt(i), R.id.tv_device_description));
            assertEquals(backgrounds[i], res(list.getChildAt(i).getBackground()));
        }
        TextView footer = (TextView) list.getChildAt(3);
        assertEquals(activity.getString(R.string.djm_more_instruments), footer.getText().toString());
        // The footer uses a custom font loaded from fonts/myttf.ttf.
        assertEquals("fonts/myttf.ttf", shadowOf(footer.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(View.GONE, activity.findViewById(R.id.djm_activity_device_choose_list_view_pro).getVisibility());
    }

    @Test
    public void tappingACardOpensThatDeviceOnItsSettingsTab() throws Exception {
        DeviceChooseActivity activity = open(SAME);
        ListView list = activity.findViewById(R.id.djm_activity_device_choose_list_view);
        String[] codes = {"K2", "K3", "K8"};
        Class<?>[] screens = {P2MainActivity.class, DjmCwwMainActivity.class, DjmCbxdyMainActivity.class};
        int[] images = {R.drawable.djm_k2_set_instrument_p2, R.drawable.djm_k3_set_instrument_p3,
                R.drawable.djm_k8_set_instrument_p8};
        for (int i = 0; i < 3; i++) {
            // Pro mode and an old device id are set before every click, so the asserts show the
            // click cleared both and stored the card's code.
            AppState.isProMode = true;
            PrefsStore.put("device_id", "old");
            list.getChildAt(i).performClick();
            assertFalse(AppState.isProMode);
            assertEquals("", PrefsStore.get("device_id"));
            assertEquals(codes[i], PrefsStore.get("device_code"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The device screen is started with the captured intent and must open with its "set"
            // fragment visible, showing that device's image.
            Activity device = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            Fragment set = device.getFragmentManager().findFragmentByTag("set");
            assertTrue(set.isVisible());
            ImageView image = set.getView().findViewById(R.id.djm_set_iv_device_image);
            assertEquals(images[i], res(image.getDrawable()));
        }
    }

    @Test
    public void tabsSwitchListAndTheme() throws Exception {
        DeviceChooseActivity activity = open(SAME);
        View normal = activity.findViewById(R.id.djm_activity_device_choose_list_view);
        View pro = activity.findViewById(R.id.djm_activity_device_choose_list_view_pro);
        TextView normalTab = activity.findViewById(R.id.djm_device_choose_tv_list_01);
        ImageButton back = activity.findViewById(R.id.djm_device_choose_return);
        ImageButton scan = activity.findViewById(R.id.ib_device_choose_scan);
        View root = activity.findViewById(R.id.djm_activity_device_choose_bg);
        View title = activity.findViewById(R.id.djm_device_choose_ll_bg);

        activity.findViewById(R.id.djm_device_choose_tv_list_02).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pro list holds only its footer, so it has no device entries.
        assertEquals(1, ((ListView) pro).getChildCount());
        assertSame(normal, ((ListView) normal).getChildAt(3).getParent()); // each list has its own footer
        assertTrue(AppState.isProMode);
        assertEquals(View.GONE, normal.getVisibility());
        assertEquals(View.VISIBLE, pro.getVisibility());
        // The pro theme uses a white root, the pro title background, grey 0xFF666666 for the
        // normal tab's text and the pro icons; switching back restores 0xFF1F1F1F, white text and
        // the normal icons.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(R.drawable.djm_device_choose_title_pro_bg, res(title.getBackground()));
        assertEquals(0xFF666666, normalTab.getCurrentTextColor());
        assertEquals(R.drawable.djm_device_return_btn_sel_pro, res(back.getDrawable()));
        assertEquals(R.drawable.scan_pro, res(scan.getDrawable()));

        normalTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.isProMode);
        assertEquals(View.VISIBLE, normal.getVisibility());
        assertEquals(View.GONE, pro.getVisibility());
        assertEquals(0xFF1F1F1F, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(R.drawable.djm_device_choose_title_bg, res(title.getBackground()));
        assertEquals(0xFFFFFFFF, normalTab.getCurrentTextColor());
        assertEquals(R.drawable.djm_device_return_btn_sel, res(back.getDrawable()));
        assertEquals(R.drawable.scan, res(scan.getDrawable()));
    }

    @Test
    public void backKeyAndReturnButtonOpenCustomerChoice() throws Exception {
        DeviceChooseActivity byKey = open(SAME);
        // Both the down and the up event are sent, as a real back press would deliver.
        byKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        byKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(CustomerChoiceActivity.class.getName(), started(byKey));
        assertTrue(byKey.isFinishing());

        DeviceChooseActivity byButton = open(SAME);
        byButton.findViewById(R.id.djm_device_choose_return).performClick();
        assertEquals(CustomerChoiceActivity.class.getName(), started(byButton));
        assertTrue(byButton.isFinishing());
    }

    @Test
    public void scanOpensCaptureOnTheCameraGrantAndToastsOnlyForTheCamera() throws Exception {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The camera permission is granted before opening, and the storage request is answered
        // with 0, which is PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DeviceChooseActivity granted = open(SAME);
        answer(granted, storage, 0, 0);
        List<ShadowActivity.IntentForResult> captures = new ArrayList<>();
        for (ShadowActivity.IntentForResult s; (s = shadowOf(granted).getNextStartedActivityForResult()) != null; ) {
            if (s.intent.getComponent() != null) { // the other one asks the system for storage
                captures.add(s);
            }
        }
        assertEquals(1, captures.size());
        ShadowActivity.IntentForResult capture = captures.get(0);
        assertEquals(WeChatCaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        // The capture screen is started for result with request code 15 and the instrument QR tip.
        assertEquals(15, capture.requestCode);
        assertEquals(granted.getString(R.string.please_scan_instrument_QR_code), capture.intent.getStringExtra("tip_string"));
        // getBooleanExtra defaults to true here, so false proves the extra was set.
        assertFalse(capture.intent.getBooleanExtra("isValidateNoScreen", true));
        assertEquals(0, ShadowToast.shownToastCount());

        // This time camera and both storage permissions are answered -1 (denied), yet exactly one
        // toast, about the camera, appears.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        DeviceChooseActivity denied = open(SAME);
        answer(denied, new String[]{Manifest.permission.CAMERA, storage[0], storage[1]}, -1, -1, -1);
        assertEquals(denied.getString(R.string.please_open_camera_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Taps scan and answers the system's permission request with the given results. */
    private static void answer(DeviceChooseActivity activity, String[] names, int... results) {
        activity.findViewById(R.id.ib_device_choose_scan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42, names, results);
    }

    @Test
    public void openingAsksForUpdatesAndOffersOnlyANewerVersion() throws Exception {
        open(SAME);
        // takeRequest returns the first request received, which is the version check made on open.
        assertEquals("/Facility/getAppVersion", server.takeRequest().getPath());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // versionCode 2 is newer, so a dialog shows whose message is filled with versionName 1.1.
        open("{\"success\":true,\"data\":{\"versionCode\":2,\"versionName\":\"1.1\",\"url\":\"https://d.example/a.apk\"}}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.djm_update_message, "1.1"),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unknownCodesAndPositionsOpenNothing() throws Exception {
        DeviceChooseActivity activity = open(SAME);
        // normalDevices holds the three cards at 0..2, so the added x9 and K2 entries sit at 3 and
        // 4, and 5 is past the end.
        java.lang.reflect.Field field = DeviceChooseActivity.class.getDeclaredField("normalDevices");
        field.setAccessible(true);
        List<DeviceChoose> normal = (List<DeviceChoose>) field.get(activity);
        normal.add(new DeviceChoose("x9", 0, "X9", "", false));
        normal.add(new DeviceChoose("K2", 0, "K2", "", false));
        AppState.isProMode = true;
        // Positions 3 and 4 clear pro mode, position 5 leaves it set, and started() returning null
        // shows none of the three calls started a screen.
        activity.openNormalDevice(3);
        activity.openNormalDevice(4);
        assertFalse(AppState.isProMode);
        AppState.isProMode = true;
        activity.openNormalDevice(5);
        assertTrue(AppState.isProMode);
        assertNull(started(activity));

        // proDevices starts empty, since the pro list showed only its footer, so the added entries
        // are at 0 and 1.
        field = DeviceChooseActivity.class.getDeclaredField("proDevices");
        field.setAccessible(true);
        List<DeviceChoose> pro = (List<DeviceChoose>) field.get(activity);
        pro.add(new DeviceChoose("k2", 0, "K2", "", false));
        pro.add(new DeviceChoose("k1_Pro", 0, "K1 Pro", "", false));
        AppState.isProMode = false;
        // The k2 entry switches pro mode on but starts nothing, while k1_Pro stores the code
        // K1-Pro and starts DjmK1ProMainActivity.
        activity.openProDevice(0);
        assertTrue(AppState.isProMode);
        assertNull(started(activity));
        activity.openProDevice(1);
        assertEquals("K1-Pro", PrefsStore.get("device_code"));
        assertEquals(DjmK1ProMainActivity.class.getName(), started(activity));
    }
}
