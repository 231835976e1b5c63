/*
 * Checks, without a screen, the K66 command encoders against fixed hex frames, the response frame
 * parser's accept and drop rules, and OperationTimer's ticking. The timer runs on Robolectric's
 * paused main looper, where idleMainLooper moves the clock forward and runs whatever falls due.
 */
package command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import callback.TimerListener;
import parser.ResponseFrame;
import protocol.DeviceCommand;
import timer.OperationTimer;
import util.ByteUtils;

/** The rules beneath the K66 screen (its records are checked through the screen). */
@RunWith(RobolectricTestRunner.class)
public class K66RulesTest {

    @Test
    public void framesHaveTheLayoutAndCrc() {
        assertEquals(0x20, K66Command.encodeChannel(6));
        // Frames are compared as the upper-case, unspaced hex that ByteUtils.bytesToString gives;
        // the result of encodeChannel is passed to buildWaveform.
        assertEquals("55AA080001320103200200CC44", ByteUtils.bytesToString(K66Command.buildWaveform(0x20, 2)));
        assertEquals("55AA0800013201040105038357", ByteUtils.bytesToString(K66Command.buildLevel(1, 5, 3)));
        assertEquals("55AA080001320102010100CA15", ByteUtils.bytesToString(K66Command.buildSwitch(1, 1)));
        assertEquals("55AA05000133011827F0", ByteUtils.bytesToString(DeviceCommand.QUERY_VERSION));
    }

    @Test
    public void responseFrameKeepsGoodFramesAndDropsBadOnes() {
        StringBuilder got = new StringBuilder();
        // Only the first string may pass, and it also shows that spaces are accepted. The second
        // differs from it only in its last byte and the third only in its length byte. The fourth
        // stops after the length, the fifth holds a G, which is not hex, and the last is empty.
        for (String hex : new String[]{"55 AA 06 00 01 33 01 18 0C 41 14", "55AA0600013301180C4115",
                "55AA0700013301180C4114", "55AA06", "55AA0600013301180G4114", ""}) {
            ResponseFrame.parse(hex, f -> got.append(f.getCommand()).append('=').append(f.getValue()).append(' '));
        }
        assertEquals("18=12 ", got.toString());
    }

    @Test
    public void timerTicksOnceASecondUntilZeroOrFinish() {
        StringBuilder ticks = new StringBuilder();
        OperationTimer timer = new OperationTimer(new TimerListener() {
            public void onRemainingTime(int remaining) { ticks.append('r').append(remaining); }
            public void onOperatorTime(int elapsed) { ticks.append('e').append(elapsed); }
        });
        timer.setRemainingTime(2);
        timer.start();
        // A second start must not add a second tick chain: one second later only one e/r pair is
        // recorded.
        timer.start();
        idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("e1r1", ticks.toString());
        // Starting from 2, the second tick reaches 0 and no tick follows, although five seconds
        // pass.
        idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("e1r1e2r0", ticks.toString());
        assertFalse(timer.isReady());
        timer.setRemainingTime(5);
        timer.refresh();
        timer.start();
        // Finishing right after start means no tick comes, and the timer stays not ready until
        // refresh is called.
        timer.finish();
        idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("e1r1e2r0", ticks.toString());
        assertFalse(timer.isReady());
        timer.refresh();
        assertTrue(timer.isReady());
    }
}
