/*
 * Feeds hex frames to FrameParser.parseFrame and checks what reaches the views, the stored
 * preferences and the fields of DjmX2JbsPhyFragment. Most frames are built by FakeBle.frame from a
 * short payload. Rows that already start with 55AA are used as they are. One test sends a frame
 * over the simulated Bluetooth link, while the others hand hex straight to a ParserScreen. The
 * fragment's static instance is shared between tests, so it is cleared before each one.
 */
package app.protocol;

import static org.junit.Assert.assertEquals;
import static testutil.FakeBle.frame;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;

import com.dj.djmclient.ui.setting.activity.DjmAboutActivity;
import com.dj.djmclient.ui.x2jbs.activity.DjmX2JbsMainActivity;
import com.dj.djmclient.ui.x2jbs.fragment.DjmX2JbsPhyFragment;
import com.dj.djmshare_dy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;

import testutil.FakeBle;
import testutil.ParserScreen;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class FrameParserTest {
    private ParserScreen screen;

    @Before
    public void reset() {
        // Without this, a fragment left over from an earlier test would receive the frames and its
        // counters would carry over.
        DjmX2JbsPhyFragment.instance = null;
    }

    @After
    public void close() {
        if (screen != null) screen.close();
    }

    private void open(Class<? extends Activity> type) {
        // The screen is built around the activity type, with parseFrame as its handler.
        screen = new ParserScreen(type, FrameParser::parseFrame);
    }

    @Test
    public void notificationFromTheNamedDeviceReachesTheScreen() {
        FakeBle.enable();
        // The stored device code is set before the screen opens, next to the advertised name used
        // below.
        PrefsStore.put("device_code", "X2JBS");
        open(DjmX2JbsMainActivity.class);
        BluetoothGatt gatt = FakeBle.connectReady(FakeBle.advertise("X2JBS"));
        // BigInteger.toByteArray returns the minimal two's-complement form, so the bytes match the
        // hex only when the first byte is nonzero and below 0x80.
        FakeBle.notify(gatt, new BigInteger(frame("00063202080A000025"), 16).toByteArray());
        assertEquals("Handle A temperature: 37℃", screen.text(R.id.djm_x2jbs_tv_temperature_a));
    }

    @Test
    public void eachFrameReachesTheFragmentAndItsScreen() {
        open(DjmX2JbsMainActivity.class);
        // Each row holds a payload or a whole frame, the view id suffix and the expected text. The
        // trailing bytes carry the value: 0x25 is 37, 0x1E is 30, 0x01F4 is 500, and the version
        // bytes 0A 0F 14 are 10, 15 and 20, shown as 1.0 - 1.5 - 2.0.
        String[][] cases = {
                {"000632020101", "power", "Device: On"},
                {"000632020100", "power", "Device: Off"},
                {"000631020101", "power", "Device: On"},
                {"55AA06000632010201D86A", "run", "Treatment: Started"},
                {"55AA0600063201020018AB", "run", "Treatment: Paused"},
                {"55AA06000632020201D89A", "run", "Treatment: Started"},
                {"55AA06000632020200185B", "run", "Treatment: Paused"},
                {"000632022201", "handle_a", "Handle A: Connected"},
                {"000632022200", "handle_a", "Handle A: Not connected"},
                {"000632022301", "handle_b", "Handle B: Connected"},
                {"000632022300", "handle_b", "Handle B: Not connected"},
                {"00063202080A000025", "temperature_a", "Handle A temperature: 37℃"},
                {"00063202080B00001E", "temperature_b", "Handle B temperature: 30℃"},
                {"000632022405", "frequency", "Frequency: 5"},
                {"000632022503", "intensity", "Intensity: 3"},
                {"00063202260001F4", "used_count", "Used count: 500"},
                {"00063202360A01", "fan_a", "Handle A fan: On"},
                {"00063202360A00", "fan_a", "Handle A fan: Off"},
                {"00063202360B01", "fan_b", "Handle B fan: On"},
                {"00063202360B00", "fan_b", "Handle B fan: Off"},
                {"00063301180A0F14", "version", "Version: 1.0 - 1.5 - 2.0"}};
        for (String[] c : cases) {
            String hex = c[0].startsWith("55AA") ? c[0] : frame(c[0]);
            // The id is looked up by name at run time; getIdentifier returns 0 for a missing name,
            // so a renamed layout id fails here.
            int id = screen.activity.getResources().getIdentifier("djm_x2jbs_tv_" + c[1], "id", screen.activity.getPackageName());
            assertEquals(c[2], screen.show(hex, id));
        }
        // Counter frames for handles 0A and 0B with four value bytes: FFFFFFFF must come out as
        // 4294967295, read unsigned into a long, and 00010000 as 65536.
        FrameParser.parseFrame(frame("00063202340AFFFFFFFF"));
        FrameParser.parseFrame(frame("00063202340B00010000"));
        assertEquals(4294967295L, DjmX2JbsPhyFragment.instance.countA);
        assertEquals(65536, DjmX2JbsPhyFragment.instance.countB);
    }

    @Test
    public void versionIsStoredWithNoScreenOpenAndToldToTheAboutScreen() {
        open(DjmAboutActivity.class);
        // The version reaches the About screen's text and is also kept under software_version.
        assertEquals("Software version: 1.0 - 1.5 - 2.0",
                screen.show(frame("00063301180A0F14"), R.id.djm_about_tv_version));
        assertEquals("1.0 - 1.5 - 2.0", PrefsStore.get("software_version"));
    }

    @Test
    public void badFramesAreDropped() {
        open(DjmX2JbsMainActivity.class);
        // Sets a known value first, so each dropped frame can be seen by the text staying at
        // Frequency: 5.
        screen.show(frame("000632022405"), R.id.djm_x2jbs_tv_frequency);
        String good = frame("000632022409");
        // The bad inputs are: the same frame with its first three bytes replaced by 55AA07; its
        // first nine bytes followed by two zero bytes; an odd-length hex string; and a frame
        // around a one-byte payload.
        for (String bad : new String[]{"55AA07" + good.substring(6), good.substring(0, 18) + "0000", "55AA0", frame("00")}) {
            assertEquals("Frequency: 5", screen.show(bad, R.id.djm_x2jbs_tv_frequency));
        }
    }
}
