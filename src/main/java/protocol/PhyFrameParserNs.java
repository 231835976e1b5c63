/*
 * Checks one hex-encoded frame from the lower-level board and hands its value to
 * DjmPhyFragment_s520_ns. parseFrame strips spaces and verifies the length byte at characters 4–6
 * against the string length. It also checks the trailing four-character CRC against ChecksumCalc's
 * result, then tests fixed prefixes in order. A match writes a formatted value into a static field
 * of the fragment or a version field of BaseApplication, then posts an empty message to the
 * matching handler. Readings reach the fragment only while its instance exists; version numbers
 * are stored and saved to preferences regardless.
 */
package protocol;

import com.dj.djmclient.app.BaseApplication;
import com.dj.djmclient.ui.s520.fragment.DjmPhyFragment_s520_ns;
import com.dj.djmclient.ui.setting.activity.DjmAboutActivity;

import util.ChecksumCalc;
import util.HexParser;
import util.LogUtil;
import util.PrefsStore;

/**
 * 解析下位机反馈数据
 */
public class PhyFrameParserNs {
    /**
     * Exceptions thrown inside the try block below are caught and the frame is skipped. A null
     * argument fails at the replace call, which sits outside that handler.
     */
    public static void parseFrame(String strToParse) {
        strToParse = strToParse.replace(" ", "");//去掉空格

        LogUtil.d("TAG", "要解析的数据：" + strToParse);

        try {

            //无效数据不解析
            if (strToParse.length() < 6)
                return;


            // Total length is the length byte doubled for hex characters plus 10. For example, the
            // pressure frame's 0B gives 11*2+10 = 32 characters. A small length byte can pass here
            // on a frame shorter than the 16-character prefix used below, and then the substring
            // call throws into the catch block.
            int len = (HexParser.hexToInt(strToParse.substring(4, 6)) * 2) + 10;
            //长度校验不通过，跳过处理
            if (strToParse.length() != len) {
                return;
            }

            //crc校验
            String crc = ChecksumCalc.calcCrc(strToParse.substring(4, len - 4));
            // The received CRC is the last four characters and is compared case-sensitively with
            // the CRC of characters 4 through len-4, that is, the length byte through the payload.
            String receivedCrc = strToParse.substring(len - 4, len);
            if (!receivedCrc.equals(crc)) {
                LogUtil.d("TAG", "------------ CRC校验出错");
            } else {


                //温度传感器故障
                if ("55 AA 09 00 01 33 01 08 01 00 00 00 0B 83".replace(" ", "").equals(strToParse)) {
                    // This whole-frame, case-sensitive match must stay before the temperature
                    // branch, because both start with the same 16 characters. The over-temperature
                    // check that follows ignores case instead.
                    LogUtil.d("TAG", "------------ 收到温度传感器故障命令");
                    if (null != DjmPhyFragment_s520_ns.instance) {
                        DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(0x60003);
                    }
                } else if ("55 aa 05 00 01 31 01 1B E6 11".replace(" ", "").equalsIgnoreCase(strToParse)) {
                    LogUtil.d("TAG", "------------ 收到过温保护指令");
                    if (null != DjmPhyFragment_s520_ns.instance) {
                        DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(0x60004);
                    }
                } else if ("55AA060001330118".equalsIgnoreCase(strToParse.substring(0, 16))) {//主板版本号

                    // The one byte at characters 16–18 is divided by 10; for example, 0F becomes
                    // 15/10.0 = "1.5".
                    BaseApplication.mainboardVersion = String.valueOf(HexParser.hexToInt(strToParse.substring(16, 18)) / 10.0);
                    // The saved string always combines both versions as "main - handle". A version
                    // that arrives first is paired with the other's current value until that one
                    // arrives.
                    PrefsStore.put("software_version", BaseApplication.mainboardVersion + " - " + BaseApplication.handleVersion);
                    LogUtil.d("TAG", "------------ 收到主板版本号：" + BaseApplication.mainboardVersion);

                    //刷新关于页面中的版本号
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.handler.sendEmptyMessage(458754);
                    }

                    // Both version branches send the About activity the same refresh code, but the
                    // fragment receives a different code for each.
                    if (null != DjmPhyFragment_s520_ns.instance) {
                        DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(0x60022);
                    }

                } else if ("55AA060001330119".equalsIgnoreCase(strToParse.substring(0, 16))) {//手柄版本号

                    BaseApplication.handleVersion = String.valueOf(HexParser.hexToInt(strToParse.substring(16, 18)) / 10.0);
                    PrefsStore.put("software_version", BaseApplication.mainboardVersion + " - " + BaseApplication.handleVersion);

                    LogUtil.d("TAG", "------------ 收到手柄版本号：" + BaseApplication.handleVersion);

                    //刷新关于页面中的版本号
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.handler.sendEmptyMessage(458754);
                    }

                    if (null != DjmPhyFragment_s520_ns.instance) {
                        DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(0x60023);
                    }

                } else if ("55AA06000133010D".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    // 收到实时流量

                    int flow = HexParser.hexToInt(strToParse.substring(16, 18));
                    // The flow text is stored before the message is posted, so it is already set
                    // when the fragment's handler runs.
                    if (null != DjmPhyFragment_s520_ns.instance) {
                        DjmPhyFragment_s520_ns.flowText = "流量：" + flow;
                        DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(0x0801);
                    }
                    // Logged even when no fragment instance exists. The beat and pressure-mode
                    // branches below follow the same store, notify, log order.
                    LogUtil.d("TAG", "------------ 收到流量：" + flow);
                } else if ("55AA060001330129".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    // 读取数值，不做处理
                    HexParser.hexToInt(strToParse.substring(16, 18));
                } else if ("55AA06000133010F".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    int beat = HexParser.hexToInt(strToParse.substring(16, 18));
                    if (null != DjmPhyFragment_s520_ns.instance) {
                        DjmPhyFragment_s520_ns.beatText = "节拍：" + beat;
                        DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(0x0803);
                    }
                    LogUtil.d("TAG", "------------ 收到节拍：" + beat);
                } else if ("55AA06000133010E".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    int pressMode = HexParser.hexToInt(strToParse.substring(16, 18));
                    if (null != DjmPhyFragment_s520_ns.instance) {
                        DjmPhyFragment_s520_ns.pressureModeText = "压力模式：" + pressMode;
                        DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(0x0804);
                    }
                    LogUtil.d("TAG", "------------ 收到压力模式：" + pressMode);
                } else if ("55AA0B0001330114".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    // Each field is four hex characters; the 0B length byte makes the frame 32
                    // characters, enough for all three fields.
                    int mainPressure = HexParser.hexToInt(strToParse.substring(16, 20));  // 主缸气压
                    int auxPressure = HexParser.hexToInt(strToParse.substring(20, 24));  // 辅缸气压
                    int outputPressure = HexParser.hexToInt(strToParse.substring(24, 28));  // 输出气压

                    // Main and output pressures arrive in tenths of a kPa: 0x03E8 (1000) shows as
                    // 100.0Kpa. The auxiliary value is only logged, unscaled.
                    float mainKpa = mainPressure / 10.0F;
                    // Float division keeps one decimal; for example, 04D2 (1234) becomes 123.4.
                    float outputKpa = outputPressure / 10.0F;

                    if (null != DjmPhyFragment_s520_ns.instance) {
                        DjmPhyFragment_s520_ns.airPressureText = "实时气压：主缸：" + mainKpa + "Kpa" + "  输出：" + outputKpa + "Kpa";
                        DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(0x0805);
                    }

                    LogUtil.d("TAG", "------------ 收到实时气压主缸：" + mainKpa + "kpa");
                    LogUtil.d("TAG", "------------ 收到实时气压辅缸：" + auxPressure);
                    LogUtil.d("TAG", "------------ 收到实时气压输出：" + outputKpa + "kpa");

                } else if ("55AA090001330108".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    // 温度
                    String sign = "";
                    // Only an upper-case 2D at characters 18–20 adds a minus sign. The fraction
                    // comes from characters 20–22 and the integer part from 22–24, both printed in
                    // decimal, so 2D 05 19 reads -25.5℃.
                    if ("2D".equals(strToParse.substring(18, 20))) {
                        sign = "-";
                    }
                    int fraction = HexParser.hexToInt(strToParse.substring(20, 22));
                    int integer = HexParser.hexToInt(strToParse.substring(22, 24));

                    if (null != DjmPhyFragment_s520_ns.instance) {
                        DjmPhyFragment_s520_ns.temperatureText = "温度：" + sign + integer + "." + fraction + "℃";
                        DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(0x0806);
                    }

                } else if ("55AA07000131022E".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    //收到电机位置
                    int pos = HexParser.hexToInt(strToParse.substring(16, 20));
                    LogUtil.d("TAG", "------------ 收到电机位置数据：" + pos);

                    // Out-of-range values are only logged: 0032 (50) passes, 00C8 (200) does not.
                    // An accepted position is stored and announced only while a fragment instance
                    // exists.
                    if (pos >= 0 && pos <= 100) {

                        if (null != DjmPhyFragment_s520_ns.instance) {
                            DjmPhyFragment_s520_ns.motorPosition = pos;
                        }

                        if (null != DjmPhyFragment_s520_ns.instance) {
                            DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(0x0909);
                        }
                    }
                } else if ("55AA07000131022F00".equalsIgnoreCase(strToParse.substring(0, 18))) {

                    //收到电机复位状态
                    String status = strToParse.substring(18, 20);
                    // The prefix requires 00 right after 022F. The following byte chooses the
                    // message: 00 and 01 send different handler codes, and other values are only
                    // logged.
                    LogUtil.d("TAG", "------------ 收到电机复位状态：" + status);

                    if ("00".equalsIgnoreCase(status)) {
                        if (null != DjmPhyFragment_s520_ns.instance) {
                            DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(0x60015);
                        }
                    } else if ("01".equalsIgnoreCase(status)) {
                        if (null != DjmPhyFragment_s520_ns.instance) {
                            DjmPhyFragment_s520_ns.instance.handler.sendEmptyMessage(0x60016);
                        }
                    }
                }

            }

        } catch (Exception e) {
            // This catches substring range errors from short frames and anything thrown by hex
            // parsing or the handlers; the frame is dropped and the UI is not told.
            e.printStackTrace();
            return;
        }
    }
}
