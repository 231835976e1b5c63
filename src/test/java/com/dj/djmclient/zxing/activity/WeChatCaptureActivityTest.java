/*
 * Drives the QR capture screen end to end. Each test opens it in one mode through a boolean intent
 * extra, then feeds it QR codes as camera frames or as a picked image. It checks the requests
 * MockWebServer receives, the latest toast, the stored preferences and whether the screen
 * finishes. Every scan or pick waits for the app's HTTP answer, so the MockResponse a scan needs
 * must be enqueued before that scan. Requests come back from takeRequest in the order they were
 * sent, so a test takes one it does not inspect to reach the next.
 */
package com.dj.djmclient.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.dj.djmclient.zxing.client.android.AutoScannerView;
import com.dj.djmclient.zxing.client.android.BaseCaptureActivity;
import com.dj.djmshare_dy.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import order.OrderSession;
import testutil.Backend;
import testutil.QrCamera;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatCaptureActivityTest {
    /**
     * Answer to the device check: the first %s fills employeevalidation and the second fills
     * consumablevalidation, while ordervalidation stays 0. The tests use 0/0, 1/0 and 0/1.
     */
    private static final String CHECKS = "{\"success\":true,\"data\":{\"employeevalidation\":\"%s\",\"ordervalidation\":\"0\",\"consumablevalidation\":\"%s\"}}";
    private MockWebServer server;
    private WeChatCaptureActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void deviceQrWithoutChecksCanBeUsedDirectly() throws Exception {
        open("isValidateNoScreen", false);
        server.enqueue(new MockResponse().setBody(String.format(CHECKS, "0", "0")));
        scan("DEV1");
        assertEquals("/record/queryVerifyByDeviceCode?deviceCode=DEV1", server.takeRequest().getPath());
        assertToast(R.string.the_instrument_can_be_used_directly);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceQrWithAChecksThenPostsTheSuppliesQr() throws Exception {
        PrefsStore.put("opid", "E7");
        open("isValidateNoScreen", false);
        server.enqueue(new MockResponse().setBody(String.format(CHECKS, "1", "0")));
        scan("DEV1");
        // Takes the device GET, so the next takeRequest returns the supplies POST.
        server.takeRequest();
        // tipText is private to AutoScannerView, so it is read reflectively; the prompt shows the
        // screen now waits for a supplies code.
        assertEquals(activity.getString(R.string.please_scan_supplies_QR_code), field(AutoScannerView.class, "tipText",
                activity.findViewById(R.id.autoscanner_view)));
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"messages\":\"used up\"}"));
        scan("SUP1");
        RecordedRequest post = server.takeRequest();
        assertEquals("/Facility/newPhoneVerification", post.getPath());
        // deviceCode comes from the earlier device scan, and employeeId is the opid preference set
        // at the top.
        assertEquals("{\"deviceCode\":\"DEV1\",\"employeeId\":\"E7\",\"orderVerification\":\"1234\",\"code\":\"SUP1\",\"lan\":\"1\"}",
                post.getBody().readUtf8());
        assertToast("used up");
        // A failed POST shows the server's messages text and keeps the screen open, so a second
        // supplies code can still be sent for the same device.
        assertFalse(activity.isFinishing());
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        scan("SUP2");
        assertTrue(server.takeRequest().getBody().readUtf8().contains("\"code\":\"SUP2\""));
        assertToast(R.string.validate_success_tip);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orderQrStoresTheOrderAndAnswers17() throws Exception {
        PrefsStore.put("device_id", "D9");
        PrefsStore.put("opid", "E7");
        PrefsStore.put("ordervalidation", "0");
        // OrderSession.active is static, so it is cleared first to show that this scan sets it.
        OrderSession.active = false;
        open("isValidateNoScreen", true);
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"orderMap\":{\"remaintime\":\"1800\",\"verification\":\"V1\"},"
                + "\"consumableMap\":{\"consumablenumber\":\"C5\",\"consumabletypeNum\":\"T2\"}}}"));
        scan("ORDER1");
        // Here deviceCode is the stored device_id and orderVerification is -1.
        assertEquals("{\"deviceCode\":\"D9\",\"employeeId\":\"E7\",\"orderVerification\":\"-1\",\"code\":\"ORDER1\",\"lan\":\"1\"}",
                server.takeRequest().getBody().readUtf8());
        // remaintime, verification, consumablenumber and consumabletypeNum each land in their own
        // preference key, in that order.
        assertEquals(Arrays.asList("1800", "V1", "C5", "T2"), Arrays.asList(PrefsStore.get("remaining_time"),
                PrefsStore.get("verification"), PrefsStore.get("consumable_number"), PrefsStore.get("consumable_number_code")));
        assertTrue(OrderSession.active);
        assertEquals(17, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orderQrWithoutDeviceOrOrderMap() throws Exception {
        // Set beforehand so the last step shows it overwritten with 0.
        PrefsStore.put("remaining_time", "99");
        open("isValidateNoScreen", true);
        scan("ORDER1");
        // Without device_id the scan stops at this toast and sends nothing.
        assertToast(R.string.The_device_not_connet);
        assertEquals(0, server.getRequestCount());
        PrefsStore.put("device_id", "D9");
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        scan("ORDER1");
        // A success answer without data restarts scanning instead of finishing.
        assertTrue((Boolean) field(BaseCaptureActivity.class, "scanning", activity));
        assertFalse(activity.isFinishing());
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{}}"));
        scan("ORDER1");
        // Data without orderMap still ends with result 17, storing 0 as the remaining time.
        assertEquals("0", PrefsStore.get("remaining_time"));
        assertEquals(17, shadowOf(activity).getResultCode());
    }

    @Test
    public void cameraFrameHoldingAQrCodeReachesOnScanResultInLoginMode() throws Exception {
        open("isLogin", true);
        // A blank frame decodes to nothing and must leave the screen open.
        scan(null);
        assertFalse(activity.isFinishing());
        scan("LOGIN-42");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("LOGIN-42", shadowOf(activity).getResultIntent().getStringExtra("codedContent"));
    }

    @Test
    public void pickedImageIsDecodedAndRouted() throws Exception {
        open("isValidateNoScreen", false);
        // consumablevalidation is 1 here, so the device scan leads on to a supplies code, which is
        // sent through the picker.
        server.enqueue(new MockResponse().setBody(String.format(CHECKS, "0", "1")));
        scan("DEV1");
        // A blank picked image gives the not-recognized toast and restarts camera scanning.
        pick(null);
        assertToast(R.string.QR_code_not_recognized);
        assertTrue((Boolean) field(BaseCaptureActivity.class, "scanning", activity));
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        pick("SUP7");
        // Takes the device GET, which is still queued since the scan at the top, so the next
        // request taken is the POST.
        server.takeRequest();
        assertEquals("{\"deviceCode\":\"DEV1\",\"employeeId\":\"-1\",\"orderVerification\":\"1234\",\"code\":\"SUP7\",\"lan\":\"1\"}",
                server.takeRequest().getBody().readUtf8());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutStoragePermissionThePickerOffersTheAppDetails() throws Exception {
        open("isValidateNoScreen", false);
        // Robolectric grants the app every manifest permission; one it does not request is denied.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions = new String[0];
        activity.findViewById(R.id.capture_imgBtn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.storage_permissions_not_opened), shadowOf(dialog).getMessage().toString());
        // The positive button must open the app's own details page in Settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());
    }

    @Test
    public void errorsShowTheirToastAndScanningRestarts() throws Exception {
        open("isValidateNoScreen", false);
        // Each failure kind must give its own toast while the screen stays open: an empty body, a
        // body that is not JSON, no answer before the read timeout, and no server at all.
        server.enqueue(new MockResponse().setBody(""));
        scan("DEV1");
        assertToast(R.string.http_error_empty);
        server.enqueue(new MockResponse().setBody("oops"));
        scan("DEV1");
        assertToast(R.string.http_error_unreadable);
        // newBuilder keeps the Backend interceptor and dispatcher, so drain still sees the call.
        // The 200 ms timeout fires well inside drain's wait of about 10 s.
        OkHttpUtils.initClient(OkHttpUtils.getOkHttpClient().newBuilder().readTimeout(200, TimeUnit.MILLISECONDS).build());
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        scan("DEV1");
        assertToast(R.string.http_error_timeout);
        server.shutdown();
        scan("DEV1");
        assertToast(R.string.http_error_network);
        assertFalse(activity.isFinishing());
    }

    private void open(String key, boolean value) {
        activity = QrCamera.open(new Intent(RuntimeEnvironment.getApplication(), WeChatCaptureActivity.class).putExtra(key, value));
    }

    private void scan(String text) throws Exception {
        QrCamera.scan(activity, text);
    }

    /** Picks, through the picker button, a PNG showing the text as a QR code (a blank one for null). */
    private void pick(String text) throws Exception {
        // The bitmap is 300 × 300 and white; with text, each cell of the same-sized BitMatrix
        // becomes one black or white pixel.
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    bitmap.setPixel(x, y, qr.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
        }
        // The image goes to a real temp file because the cursor below hands the screen a file
        // path, not a stream.
        final File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://qr.test/picked");
        // Any query on the URI gets a cursor with a first row that answers every column with the
        // file path.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndexOrThrow(String column) { return 0; }
            public String getString(int column) { return file.getPath(); }
            public void close() { }
        });
        activity.findViewById(R.id.capture_imgBtn).performClick();
        // The picker intent the button started is answered with RESULT_OK and the URI, as a
        // gallery would answer it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits while the progress dialog shows, for up to 500 × 10 ms (about 5 s), idling the
        // main looper so posted work runs; drain then waits for any request the result started.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Backend.drain();
    }

    private static Object field(Class<?> type, String name, Object owner) throws Exception {
        // getDeclaredField looks only in the given class, so type must be the class that declares
        // the field, such as BaseCaptureActivity for scanning.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void assertToast(int res) {
        assertToast(activity.getString(res));
    }

    private void assertToast(String text) {
        // Only the latest toast is read, so each check must follow the step that raised it.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
