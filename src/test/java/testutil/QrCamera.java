/*
 * Opens WeChatCaptureActivity with its preview surface reported as created, then plays the camera.
 * scan reads the activity's private camera, draws the text as a QR code into a preview frame and
 * hands that frame to the preview callback. It then waits for any HTTP call the scan started.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dj.djmclient.zxing.activity.WeChatCaptureActivity;
import com.dj.djmclient.zxing.client.android.BaseCaptureActivity;
import com.dj.djmshare_dy.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The capture screen on Robolectric's camera shadow, shown QR codes as preview frames. */
public final class QrCamera {

    /** Opens the capture screen for the intent, its preview surface created. */
    public static WeChatCaptureActivity open(Intent intent) {
        WeChatCaptureActivity activity = Robolectric.buildActivity(WeChatCaptureActivity.class, intent).setup().get();
        SurfaceView view = activity.findViewById(R.id.preview_view);
        // Robolectric's fake holder only stores these callbacks, so surfaceCreated is called by
        // hand to make the screen act as if its preview surface had appeared.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        return activity;
    }

    /** Feeds the camera one preview frame showing the text as a QR code (none for null), then lets the backend answer. */
    public static void scan(WeChatCaptureActivity activity, String text) throws Exception {
        Field field = BaseCaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21-sized buffer: a Y plane of width × height bytes plus half that again, so 640 ×
        // 480 would give 460800 bytes. Only the Y plane is filled white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        if (text != null) {
            // The code is drawn as a square of the preview height in the top-left corner, with
            // each row stepping by the full width, so the preview must be at least as wide as it
            // is tall.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    frame[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        Backend.drain();
    }
}
