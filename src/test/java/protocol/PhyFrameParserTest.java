package protocol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testutil.FakeBle.frame;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.dj.djmclient.app.BaseApplication;
import com.dj.djmclient.ui.s520.activity.DjmS520MainActivity;
import com.dj.djmclient.ui.s520.fragment.DjmPhyFragment_s520;
import com.dj.djmclient.ui.s520.fragment.DjmPhyFragment_s520_ns;
import com.dj.djmshare_dy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class PhyFrameParserTest {
    private ActivityController<? extends Activity> controller;
    private Activity activity;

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
        if (controller != null) controller.destroy();
    }

    private void open(Class<? extends Activity> type) {
        controller = Robolectric.buildActivity(type).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String show(String frame, int viewId) {
        PhyFrameParser.parseFrame(frame);
        return text(viewId);
    }

    private String text(int viewId) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    @Test
    public void mainboardAndHandleVersionsGiveTheSoftwareVersion() {
        open(DjmS520MainActivity.class);
        PhyFrameParser.parseFrame(frame("00013301180B"));
        assertEquals("Version: 1.1 - 2.0", show(frame("000133011914"), R.id.djm_s520_tv_version));
        assertEquals("1.1", BaseApplication.mainboardVersion);
        assertEquals("2.0", BaseApplication.handleVersion);
        assertEquals("1.1 - 2.0", PrefsStore.get("software_version"));
    }

    @Test
    public void eachReadingAndAlarmReachesTheScreen() {
        open(DjmS520MainActivity.class);
        assertEquals("流量：5", show(frame("000133010D05"), R.id.djm_s520_tv_flow));
        assertEquals("节拍：3", show(frame("000133010F03"), R.id.djm_s520_tv_beat));
        assertEquals("压力模式：2", show(frame("000133010E02"), R.id.djm_s520_tv_pressure_mode));
        assertEquals("实时气压：主缸：1辅缸：2输出：3", show(frame("0001330114000100020003"), R.id.djm_s520_tv_air_pressure));
        assertEquals("温度：-25.5℃", show(frame("0001330108002D0519"), R.id.djm_s520_tv_temperature));
        assertEquals("Motor position: 50", show(frame("000131022E0032"), R.id.djm_s520_tv_motor_position));
        assertEquals("Motor resetting", show(frame("000131022F0000"), R.id.djm_s520_tv_motor_reset));
        assertEquals("Motor reset complete", show(frame("000131022F0001"), R.id.djm_s520_tv_motor_reset));
        assertEquals("Temperature sensor fault", show("55AA090001330108010000000B83", R.id.djm_s520_tv_alarm));
        assertEquals("Over-temperature protection", show("55AA05000131011BE611", R.id.djm_s520_tv_alarm));
    }

    @Test
    public void nsScreenShowsKpaAndBothVersionMessages() {
        open(Activity.class);
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new DjmPhyFragment_s520_ns()).commitNow();
        PhyFrameParserNs.parseFrame(frame("000133011403E8000001F4"));
        assertEquals("实时气压：主缸：100.0Kpa  输出：50.0Kpa", text(R.id.djm_s520_tv_air_pressure));
        PhyFrameParserNs.parseFrame(frame("00013301180B"));
        assertEquals("Version: 1.1 - ", text(R.id.djm_s520_tv_version));
        PhyFrameParserNs.parseFrame(frame("000133011914"));
        assertEquals("Version: 1.1 - 2.0", text(R.id.djm_s520_tv_version));
    }

    @Test
    public void badFramesAndClosedScreensAreDropped() {
        open(DjmS520MainActivity.class);
        show(frame("000133010D05"), R.id.djm_s520_tv_flow);
        String good = frame("000133010D09");
        for (String bad : new String[]{"55AA07" + good.substring(6), good.substring(0, 18) + "0000", "55AA0", frame("00")}) {
            assertEquals("流量：5", show(bad, R.id.djm_s520_tv_flow));
        }
        controller.destroy();
        controller = null;
        PhyFrameParser.parseFrame(good);
        assertEquals("流量：5", DjmPhyFragment_s520.flowText);
        PhyFrameParser.parseFrame(frame("000131022E0028"));
        PhyFrameParser.parseFrame(frame("000131022E0065"));
        PhyFrameParserNs.parseFrame(frame("000131022E001E"));
        assertEquals(40, DjmPhyFragment_s520.motorPosition);
    }
}
