/*
 * Feeds hex frames, built by FakeBle.frame or written out, into FrameParser.onBytes and checks the
 * collected BleData in order. The tests cover frames split across chunks and frames that must be
 * dropped. FrameParser keeps a static pending tail between calls, so each test clears it first.
 */
package app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.FakeBle.frame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class FrameParserTest {
    private final List<BleData> got = new ArrayList<>();

    @Before
    public void clearSavedTail() throws Exception {
        // Without this reset, a partial frame left by one test would join the first bytes of the
        // next.
        Field pending = FrameParser.class.getDeclaredField("pending");
        pending.setAccessible(true);
        pending.set(null, null);
    }

    private void feed(String hex) {
        // Two hex digits per byte; an odd last digit is ignored.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        FrameParser.onBytes(b, got::add);
    }

    @Test
    public void eachScaleFrameReachesTheCallback() {
        // One BleData per body is expected, so index i of got matches body i below.
        for (String body : new String[]{"00113301182D", "001131010507", "001133010609", "001133010925",
                "001132020801", "001132020800", "001131010201", "001131010200"}) {
            feed(frame(body));
        }
        assertEquals(8, got.size());
        assertEquals("4.5", got.get(0).getReading());
        assertEquals(7, got.get(1).getLevel());
        assertEquals(9, got.get(2).getLevel());
        assertEquals(37, got.get(3).getTemperature());
        assertTrue(got.get(4).getReady() && got.get(5).getReady());
        assertTrue(got.get(6).getStartFlag());
        assertTrue(got.get(7).getStopFlag());
    }

    @Test
    public void weightSplitOverTwoChunksIsJoinedWithTheSavedTail() {
        String f = frame("00113301182D");
        // The first 18 digits alone give nothing; the rest completes the frame.
        feed(f.substring(0, 18));
        assertEquals(0, got.size());
        feed(f.substring(18));
        assertEquals(1, got.size());
        assertEquals("4.5", got.get(0).getReading());
    }

    @Test
    public void chunkEndingWithTheHeaderKeepsTheNextFrame() {
        // This chunk ends with the next frame's four-digit header, and the following chunk starts
        // right after it.
        feed(frame("001131010200") + "55AA");
        feed(frame("001131010201").substring(4));
        assertEquals(2, got.size());
        assertTrue(got.get(1).getStartFlag());
    }

    @Test
    public void shortOrMischeckedFramesAreDropped() {
        // The count is checked once after all three, so none of them, alone or joined, may yield a
        // frame.
        feed(frame("00113301182D").substring(0, 18)); // too short
        feed("55AA060011310102005FDE");               // stop frame, wrong CRC
        feed("55AA060011310102005FDF00");             // stop frame, wrong length
        assertEquals(0, got.size());
    }

    @Test
    public void clampKeepsLevelsWithin0To10() {
        // 12 becomes 10, -3 becomes 0 and 5 stays 5.
        assertEquals(10, RangeUtils.clamp(12));
        assertEquals(0, RangeUtils.clamp(-3));
        assertEquals(5, RangeUtils.clamp(5));
    }
}
