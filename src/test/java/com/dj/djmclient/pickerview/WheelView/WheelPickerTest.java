/*
 * Checks that dragging a WheelPicker selects items by the distance dragged, stopping at the ends,
 * and wraps around once cyclic is on. drag() builds one down, several move and one up touch event;
 * the wheel is laid out 500 px high with five visible items, so one item is 100 px. Each drag
 * starts from the current selection, so every expected position depends on the drags before it.
 */
package com.dj.djmclient.pickerview.WheelView;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WheelPickerTest {

    /** Drags by the given items (negative: up, to later items), 0.6 item per move. */
    public static void drag(View wheel, double items) {
        // One item is a fifth of the height, which matches setVisibleItemCount(5), and the drag
        // starts at the vertical centre.
        float item = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves in steps of at most 0.6 item, e.g. -2.5 goes as four steps of -0.6 and then -0.1.
        // The 1e-6 bound stops the loop when subtraction leaves a tiny remainder instead of exact
        // zero.
        for (double left = items; Math.abs(left) > 1e-6; ) {
            double d = Math.abs(left) > 0.6 ? Math.signum(left) * 0.6 : left;
            y += (float) (d * item);
            left -= d;
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void dragSelectsOneItemPerHeightStoppingAtTheEndsUnlessCyclic() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        WheelPicker wheel = new WheelPicker(RuntimeEnvironment.getApplication(), null);
        parent.addView(wheel);
        wheel.setData(Arrays.asList("a", "b", "c", "d", "e"));
        wheel.setVisibleItemCount(5);
        // A 500 px height makes one item 100 px in drag().
        wheel.layout(0, 0, 100, 500);

        // A drag of 0.9 item does not move the selection; 2.5 items then move it from 0 to 2,
        // dropping the fraction.
        drag(wheel, -0.9);
        assertEquals(0, wheel.getCurrentItemPosition());
        drag(wheel, -2.5);
        assertEquals(2, wheel.getCurrentItemPosition());
        // Dragging five items from 2 stops at the last index 4, and nine items back from 3 stop at
        // 0.
        drag(wheel, -5);
        assertEquals(4, wheel.getCurrentItemPosition());
        drag(wheel, 1.2);
        assertEquals(3, wheel.getCurrentItemPosition());
        drag(wheel, 9);
        assertEquals(0, wheel.getCurrentItemPosition());

        wheel.setCyclic(true);
        // Cyclic from 0: 1.2 items back wrap to 4, and 2.2 items forward go from 4 to 1, since 6
        // mod 5 is 1.
        drag(wheel, 1.2);
        assertEquals(4, wheel.getCurrentItemPosition());
        drag(wheel, -2.2);
        assertEquals(1, wheel.getCurrentItemPosition());
    }
}
