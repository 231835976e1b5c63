/*
 * Base for scanning screens. The camera opens once both the activity is resumed and the preview
 * surface exists, whichever comes last, and closes on pause or when the surface goes. Each preview
 * frame is decoded on the main thread while scanning is true. The first hit sets scanning false
 * and goes to onScanResult. restartScan, setScanEnabled and updateScanState let subclasses resume
 * decoding or stop the preview.
 */
package com.dj.djmclient.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.List;

import scan.YuvLuminanceSource;

/**
 * Shows the camera preview on getPreviewView() and decodes its frames. Frames are decoded on the
 * main thread, where the camera delivers them; a hit pauses scanning until restartScan().
 */
public abstract class BaseCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * Tracks whether surfaceCreated has come and surfaceDestroyed has not, so onResume knows
     * whether it may open the camera now or must wait for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * True by default, so decoding starts as soon as the first preview frames arrive.
     */
    private boolean scanning = true;
    /**
     * Mirrors whether startPreview is in effect, so updateScanState calls start or stop only on a
     * real change.
     */
    private boolean previewing;

    public abstract SurfaceView getPreviewView();

    public abstract void onScanResult(Result rawResult, Bitmap barcode, float scaleFactor);

    @Override
    protected void onResume() {
        super.onResume();
        getPreviewView().getHolder().addCallback(this);
        if (hasSurface) {
            openCamera(getPreviewView().getHolder());
        }
    }

    @Override
    protected void onPause() {
        // The camera is released before the activity pauses, so another app can open it while this
        // one is in the background.
        closeCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        // Both onResume and surfaceCreated can call this; the guard keeps the camera from being
        // opened twice.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            // No camera or no permission: nothing is shown.
            closeCamera();
            return;
        }
        // The back camera of a phone is mounted at 90 degrees to its natural orientation.
        int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
        // The display rotation is turned into degrees and subtracted. For ROTATION_0, 0 gives 450
        // % 360 = 90; ROTATION_90 gives 360 % 360 = 0, ROTATION_180 gives 270 and ROTATION_270
        // gives 180.
        camera.setDisplayOrientation((450 - rotation) % 360);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only where the camera lists it, since setting an unsupported
        // mode would fail; otherwise the default mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // Read after setParameters, so the size matches what the camera will actually deliver to
        // onPreviewFrame.
        previewSize = camera.getParameters().getPreviewSize();
        // Forcing previewing false makes updateScanState see a change and start the preview, while
        // keeping whatever scanning flag was last set.
        previewing = false;
        updateScanState(scanning, true);
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame reaches onPreviewFrame for a
            // camera that is being released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Reset even without a camera, so the next openCamera starts from a stopped state.
        previewing = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning || data == null) {
            return;
        }
        // The whole preview frame is the decode area, so a code anywhere in view is read, not only
        // inside a drawn frame.
        YuvLuminanceSource source = new YuvLuminanceSource(data, previewSize.width, previewSize.height,
                0, 0, previewSize.width, previewSize.height);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // A frame with no readable code is dropped and the next frame is tried.
            return;
        } finally {
            // In finally so the reader is cleared after hits and misses alike.
            reader.reset();
        }
        // Cleared before the callback so frames arriving while the result is handled are ignored
        // until scanning is turned back on.
        scanning = false;
        // No thumbnail of the frame is made: the screens do not show one.
        onScanResult(result, null, 1f);
    }

    public void setScanEnabled(boolean enabled) {
        // Only decoding is toggled; the preview keeps running, unlike updateScanState with
        // previewing false.
        scanning = enabled;
    }

    public void stopScan() {
        scanning = false;
    }

    public void restartScan() {
        updateScanState(true, true);
    }

    /**
     * Sets whether frames are decoded and whether the camera preview runs.
     */
    public void updateScanState(boolean scanning, boolean previewing) {
        this.scanning = scanning;
        // Without a camera only the flags are stored; openCamera applies the scanning flag later
        // when it starts the preview.
        if (camera != null && previewing != this.previewing) {
            if (previewing) {
                camera.setPreviewCallback(this);
                camera.startPreview();
            } else {
                // Stopping the preview leaves the preview callback set; the start branch sets it
                // again anyway.
                camera.stopPreview();
            }
        }
        this.previewing = previewing;
    }

    /**
     * Opens the system details screen of the given package.
     */
    public void openAppDetails(Context context, String packageName) {
        // The package: URI selects which app's details screen opens; NEW_TASK lets a non-activity
        // context start it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
