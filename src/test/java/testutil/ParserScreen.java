/*
 * Keeps one activity open through its controller while a frame parser runs against it. TextViews
 * are read back after idling the main looper, so updates the parser posts have landed. Construct
 * it, call show or text, then close.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Consumer;

/** An open screen whose views a frame parser updates, read after the main looper idles. */
public final class ParserScreen {
    public final Activity activity;
    private final ActivityController<? extends Activity> controller;
    private final Consumer<String> parser;

    public ParserScreen(Class<? extends Activity> type, Consumer<String> parser) {
        // setup takes the activity through create, start, resume and visible, so its views exist
        // before the first frame.
        controller = Robolectric.buildActivity(type).setup();
        activity = controller.get();
        this.parser = parser;
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view's text once the parser has taken the frame. */
    public String show(String frame, int viewId) {
        parser.accept(frame);
        return text(viewId);
    }

    public String text(int viewId) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    public void close() {
        controller.destroy();
    }
}
