/*
 * Feeds frames built by FakeBle.frame to the S520 frame parsers. It checks the text they put on
 * the S520 screen, the static fields of DjmPhyFragment_s520 and BaseApplication, and the stored
 * software version. Most tests open DjmS520MainActivity in a ParserScreen. The ns test instead
 * attaches DjmPhyFragment_s520_ns to a plain activity and calls PhyFrameParserNs directly. The
 * statics are reset before each test because the parsers and screens share them.
 */
package protocol;

import static org.junit.Assert.assertEquals;
import static testutil.FakeBle.frame;

import android.app.Activity;

import com.dj.djmclient.app.BaseApplication;
import com.dj.djmclient.ui.s520.activity.DjmS520MainActivity;
import com.dj.djmclient.ui.s520.fragment.DjmPhyFragment_s520;
import com.dj.djmclient.ui.s520.fragment.DjmPhyFragment_s520_ns;
import com.dj.djmshare_dy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.ParserScreen;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class PhyFrameParserTest {
    private ParserScreen screen;

    @Before
    public void reset() {
        DjmPhyFragment_s520.instance = null;
        DjmPhyFragment_s520.flowText = null;
        DjmPhyFragment_s520.motorPosition = 0;
        BaseApplication.mainboardVersion = "";
        BaseApplication.handleVersion = "";
    }

    @After
    public void close() {
        // A test that closes the screen itself sets it to null, so it is not destroyed twice.
        if (screen != null) screen.close();
    }

    private void open(Class<? extends Activity> type) {
        screen = new ParserScreen(type, PhyFrameParser::parseFrame);
    }

    @Test
    public void mainboardAndHandleVersionsGiveTheSoftwareVersion() {
        open(DjmS520MainActivity.class);
        // Parsed before show, so the text read after the handle frame holds both versions.
        PhyFrameParser.parseFrame(frame("00013301180B"));
        assertEquals("Version: 1.1 - 2.0", screen.show(frame("000133011914"), R.id.djm_s520_tv_version));
        assertEquals("1.1", BaseApplication.mainboardVersion);
        assertEquals("2.0", BaseApplication.handleVersion);
        assertEquals("1.1 - 2.0", PrefsStore.get("software_version"));
    }

    @Test
    public void eachReadingAndAlarmReachesTheScreen() {
        open(DjmS520MainActivity.class);
        // Each show parses one frame and reads back the single view that frame's reading goes to;
        // the two alarm frames are written out whole instead of built with frame.
        assertEquals("流量：5", screen.show(frame("000133010D05"), R.id.djm_s520_tv_flow));
        assertEquals("节拍：3", screen.show(frame("000133010F03"), R.id.djm_s520_tv_beat));
        assertEquals("压力模式：2", screen.show(frame("000133010E02"), R.id.djm_s520_tv_pressure_mode));
        assertEquals("实时气压：主缸：1辅缸：2输出：3", screen.show(frame("0001330114000100020003"), R.id.djm_s520_tv_air_pressure));
        assertEquals("温度：-25.5℃", screen.show(frame("0001330108002D0519"), R.id.djm_s520_tv_temperature));
        assertEquals("Motor position: 50", screen.show(frame("000131022E0032"), R.id.djm_s520_tv_motor_position));
        assertEquals("Motor resetting", screen.show(frame("000131022F0000"), R.id.djm_s520_tv_motor_reset));
        assertEquals("Motor reset complete", screen.show(frame("000131022F0001"), R.id.djm_s520_tv_motor_reset));
        assertEquals("Temperature sensor fault", screen.show("55AA090001330108010000000B83", R.id.djm_s520_tv_alarm));
        assertEquals("Over-temperature protection", screen.show("55AA05000131011BE611", R.id.djm_s520_tv_alarm));
    }

    @Test
    public void nsScreenShowsKpaAndBothVersionMessages() {
        open(Activity.class);
        // commitNow attaches the fragment and builds its views at once, so they exist before the
        // first frame is parsed.
        screen.activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new DjmPhyFragment_s520_ns()).commitNow();
        PhyFrameParserNs.parseFrame(frame("000133011403E8000001F4"));
        assertEquals("实时气压：主缸：100.0Kpa  输出：50.0Kpa", screen.text(R.id.djm_s520_tv_air_pressure));
        PhyFrameParserNs.parseFrame(frame("00013301180B"));
        // reset left handleVersion empty, so the text ends after the dash until the handle frame
        // arrives.
        assertEquals("Version: 1.1 - ", screen.text(R.id.djm_s520_tv_version));
        PhyFrameParserNs.parseFrame(frame("000133011914"));
        assertEquals("Version: 1.1 - 2.0", screen.text(R.id.djm_s520_tv_version));
    }

    @Test
    public void badFramesAndClosedScreensAreDropped() {
        open(DjmS520MainActivity.class);
        screen.show(frame("000133010D05"), R.id.djm_s520_tv_flow);
        String good = frame("000133010D09");
        // Four bad forms of good: its length byte changed to 07, its CRC replaced by 0000, a frame
        // cut to five hex digits, and a well-formed frame whose body is one byte. None of them may
        // replace the flow value 5.
        for (String bad : new String[]{"55AA07" + good.substring(6), good.substring(0, 18) + "0000", "55AA0", frame("00")}) {
            assertEquals("流量：5", screen.show(bad, R.id.djm_s520_tv_flow));
        }
        screen.close();
        screen = null;
        // With the screen destroyed, this good frame must leave the stored flow text at its
        // earlier value.
        PhyFrameParser.parseFrame(good);
        assertEquals("流量：5", DjmPhyFragment_s520.flowText);
        PhyFrameParser.parseFrame(frame("000131022E0028"));
        PhyFrameParser.parseFrame(frame("000131022E0065"));
        PhyFrameParserNs.parseFrame(frame("000131022E001E"));
        // Expected 40 (0x28) comes from the first motor frame after close; neither the 0x65 frame
        // nor the ns parser's 0x1E frame changes it.
        assertEquals(40, DjmPhyFragment_s520.motorPosition);
    }
}
