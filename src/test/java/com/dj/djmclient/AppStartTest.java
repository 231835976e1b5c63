/*
 * Starts the one launcher activity from the manifest with a mocked backend, draws its window into
 * a PNG and prints every visible text. It then requires the device names K2, K3 and K8 among those
 * texts. The version answer is queued and drained before drawing, so the screen reflects the
 * handled start-up request. Native graphics mode and the fixed w400dp-h800dp size give real pixels
 * and a known window size.
 */
package com.dj.djmclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import testutil.Backend;

/**
 * The start command (README): launches the manifest's launcher activity, saves a screenshot of the
 * first screen to target/start-screen.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppStartTest {

    @Test
    public void launcherShowsTheDeviceList() throws Exception {
        MockWebServer server = Backend.start();
        // Queued before launch so the version request made at start-up has a reply;
        // DeviceChooseActivityTest shows versionCode 1 brings up no update dialog.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":{\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"\"}}"));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one launcher must exist, or picking index 0 below would be arbitrary.
        assertEquals(1, launchers.size());
        // The class comes from the manifest entry, so this works whichever activity is the
        // launcher.
        Class<? extends Activity> type = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // Drain the backend exchange, then idle the main looper so its result is applied before
        // drawing.
        Backend.drain();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size, which setup() has produced.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        System.out.println("Screen " + type.getName() + " (" + file.getAbsolutePath() + "):");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The check is done after printing, so the texts are still shown when it fails.
        assertTrue(texts.containsAll(java.util.Arrays.asList("K2", "K3", "K8")));
        server.shutdown();
    }

    /**
     * Depth-first walk that adds non-empty TextView texts in child order. Any view that is not
     * VISIBLE is skipped along with all its children, so hidden lists contribute nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
