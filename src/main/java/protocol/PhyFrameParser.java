/*
 * Validates one hex-encoded frame from the lower-level board and routes its value to the UI.
 * parseFrame strips spaces and checks that the length byte at characters 4–6 matches the string
 * length. It then checks that the last four characters equal ChecksumCalc's CRC of the text
 * between, and tests the frame against fixed prefixes in order. A matched value goes into a static
 * text field of DjmPhyFragment_s520 or a version field of BaseApplication, and an empty message on
 * the fragment's or About activity's handler announces it. When no fragment instance exists, most
 * readings are dropped, while version numbers and motor position are still stored.
 */
package protocol;

import com.dj.djmclient.app.BaseApplication;
import com.dj.djmclient.ui.s520.fragment.DjmPhyFragment_s520;
import com.dj.djmclient.ui.setting.activity.DjmAboutActivity;

import util.ChecksumCalc;
import util.HexParser;
import util.LogUtil;
import util.PrefsStore;

/**
 * 解析下位机反馈数据
 */
public class PhyFrameParser {
    /**
     * Exceptions thrown inside the try block below are caught and the frame is dropped. A null
     * argument fails at the replace call, which is outside that handler.
     */
    public static void parseFrame(String strToParse) {
        strToParse = strToParse.replace(" ", "");//去掉空格

       LogUtil.d("TAG", "要解析的数据：" + strToParse);

        try {

            //无效数据不解析
            if (strToParse.length() < 6)
                return;


            // The frame holds as many bytes as the length byte says plus five, so doubling it for
            // hex characters and adding 10 gives the full length. For example, length byte 06
            // gives 6*2+10 = 22 characters. A frame with a tiny length byte can pass this check
            // yet be shorter than the 16-character prefix taken below, which ends in the catch
            // block.
            int len = (HexParser.hexToInt(strToParse.substring(4, 6)) * 2) + 10;
            //长度校验不通过，跳过处理
            if (strToParse.length() != len) {
                return;
            }

            //crc校验
            String crc = ChecksumCalc.calcCrc(strToParse.substring(4, len - 4));
            // The CRC covers the length byte through the payload, leaving out the first two bytes
            // and the four trailing CRC characters. The comparison is case-sensitive, so the
            // received CRC must use the same letter case that calcCrc returns.
            String receivedCrc = strToParse.substring(len - 4, len);
            if (!receivedCrc.equals(crc)) {
               LogUtil.d("TAG", "------------ CRC校验出错");
            } else {


                //温度传感器故障
                if ("55 AA 09 00 01 33 01 08 01 00 00 00 0B 83".replace(" ", "").equals(strToParse)) {
                   // This exact, case-sensitive whole-frame match sits ahead of the temperature
                   // branch, which shares its first 16 characters. A lower-case copy of this frame
                   // falls through to that branch instead.
                   LogUtil.d("TAG", "------------ 收到温度传感器故障命令");
                    if (null != DjmPhyFragment_s520.instance) {
                        DjmPhyFragment_s520.instance.handler.sendEmptyMessage(0x60003);
                    }
                } else if ("55 aa 05 00 01 31 01 1B E6 11".replace(" ", "").equalsIgnoreCase(strToParse)) {
                   LogUtil.d("TAG", "------------ 收到过温保护指令");
                    if (null != DjmPhyFragment_s520.instance) {
                        DjmPhyFragment_s520.instance.handler.sendEmptyMessage(0x60004);
                    }
                } else if ("55AA060001330118".equalsIgnoreCase(strToParse.substring(0, 16))) {//主板版本号

                    // The single byte at characters 16–18 is divided by 10 and kept as text; for
                    // example, 0C gives 12/10.0 = "1.2".
                    BaseApplication.mainboardVersion = String.valueOf(HexParser.hexToInt(strToParse.substring(16, 18)) / 10.0);
                    // The preference always pairs both versions as "main - handle". Whichever
                    // version arrives first is saved with the other's current value, and the entry
                    // is rewritten when the second arrives.
                    PrefsStore.put("software_version", BaseApplication.mainboardVersion + " - " + BaseApplication.handleVersion);
                   LogUtil.d("TAG", "------------ 收到主板版本号：" + BaseApplication.mainboardVersion);

                    //刷新关于页面中的版本号
                    if (DjmAboutActivity.instance != null) {
                        // BaseApplication and the preference are updated even when neither the
                        // About activity nor the fragment exists; only the notifications depend on
                        // them.
                        DjmAboutActivity.instance.handler.sendEmptyMessage(458754);
                    }

                    if (null != DjmPhyFragment_s520.instance) {
                        DjmPhyFragment_s520.instance.handler.sendEmptyMessage(393250);
                    }

                } else if ("55AA060001330119".equalsIgnoreCase(strToParse.substring(0, 16))) {//手柄版本号

                    // Same one-byte, divide-by-ten scaling as the mainboard version; this replaces
                    // the handle half of the shared preference string.
                    BaseApplication.handleVersion = String.valueOf(HexParser.hexToInt(strToParse.substring(16, 18)) / 10.0);
                    PrefsStore.put("software_version", BaseApplication.mainboardVersion + " - " + BaseApplication.handleVersion);

                   LogUtil.d("TAG", "------------ 收到手柄版本号：" + BaseApplication.handleVersion);

                    //刷新关于页面中的版本号
                    if (DjmAboutActivity.instance != null) {
                        DjmAboutActivity.instance.handler.sendEmptyMessage(458754);
                    }

                    if (null != DjmPhyFragment_s520.instance) {
                        DjmPhyFragment_s520.instance.handler.sendEmptyMessage(393250);
                    }

                } else if ("55AA06000133010D".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    // 收到实时流量

                    int flow = HexParser.hexToInt(strToParse.substring(16, 18));
                    // The flow byte (0–255) is formatted only when the fragment exists. The text
                    // is stored before the message is sent, so it is already in place when the
                    // message is handled.
                    if (null != DjmPhyFragment_s520.instance) {
                        DjmPhyFragment_s520.flowText = "流量：" + flow;
                        DjmPhyFragment_s520.instance.handler.sendEmptyMessage(0x0801);
                    }

                } else if ("55AA060001330129".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    // 读取数值，不做处理
                    HexParser.hexToInt(strToParse.substring(16, 18));
                } else if ("55AA06000133010F".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    // Beat and pressure-mode frames follow the flow pattern: one byte at
                    // characters 16–18, written in decimal into the fragment's static text before
                    // its handler is notified.
                    int beat = HexParser.hexToInt(strToParse.substring(16, 18));
                    if (null != DjmPhyFragment_s520.instance) {
                        DjmPhyFragment_s520.beatText = "节拍：" + beat;
                        DjmPhyFragment_s520.instance.handler.sendEmptyMessage(0x0803);
                    }
                } else if ("55AA06000133010E".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    int pressMode = HexParser.hexToInt(strToParse.substring(16, 18));
                    if (null != DjmPhyFragment_s520.instance) {
                        DjmPhyFragment_s520.pressureModeText = "压力模式：" + pressMode;
                        DjmPhyFragment_s520.instance.handler.sendEmptyMessage(0x0804);
                    }
                } else if ("55AA0B0001330114".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    // Each of the three fields is read as one four-digit hex number and shown
                    // unscaled; for example, 03E8 shows as 1000. Length byte 0B makes this frame
                    // 32 characters, enough for all three fields.
                    int mainPressure = HexParser.hexToInt(strToParse.substring(16, 20));  // 主缸气压
                    int auxPressure = HexParser.hexToInt(strToParse.substring(20, 24));  // 辅缸气压
                    int outputPressure = HexParser.hexToInt(strToParse.substring(24, 28));  // 输出气压

                    if (null != DjmPhyFragment_s520.instance) {
                        DjmPhyFragment_s520.airPressureText = "实时气压：主缸：" + mainPressure + "辅缸：" + auxPressure + "输出：" + outputPressure;
                        DjmPhyFragment_s520.instance.handler.sendEmptyMessage(0x0805);
                    }

                } else if ("55AA090001330108".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    // 温度
                    String sign = "";
                    // Only an exact, upper-case 2D at characters 18–20 adds a minus sign.
                    // Characters 20–22 give the fraction and 22–24 the integer part, each printed
                    // in decimal, so 2D 05 19 shows as -25.5℃.
                    if ("2D".equals(strToParse.substring(18, 20))) {
                        sign = "-";
                    }
                    int fraction = HexParser.hexToInt(strToParse.substring(20, 22));
                    int integer = HexParser.hexToInt(strToParse.substring(22, 24));

                    if (null != DjmPhyFragment_s520.instance) {
                        DjmPhyFragment_s520.temperatureText = "温度：" + sign + integer + "." + fraction + "℃";
                        DjmPhyFragment_s520.instance.handler.sendEmptyMessage(0x0806);
                    }

                } else if ("55AA07000131022E".equalsIgnoreCase(strToParse.substring(0, 16))) {
                    //收到电机位置
                    int pos = HexParser.hexToInt(strToParse.substring(16, 20));
                   LogUtil.d("TAG", "------------ 收到电机位置数据：" + pos);

                    // Positions outside 0–100 are logged and discarded: 0064 (100) is kept, 0065
                    // (101) is not. The static position is set even without a fragment instance.
                    if (pos >= 0 && pos <= 100) {
                        DjmPhyFragment_s520.motorPosition = pos;

                        if (null != DjmPhyFragment_s520.instance) {
                            DjmPhyFragment_s520.instance.handler.sendEmptyMessage(0x0909);
                        }
                    }
                } else if ("55AA07000131022F00".equalsIgnoreCase(strToParse.substring(0, 18))) {

                    //收到电机复位状态
                    String status = strToParse.substring(18, 20);
                   // The 18-character prefix fixes the byte after 022F to 00. The next byte
                   // selects the message: 00 and 01 map to separate handler codes, and any other
                   // value is ignored.
                   LogUtil.d("TAG", "------------ 收到电机复位状态：" + status);

                    if ("00".equalsIgnoreCase(status)) {
                        if (null != DjmPhyFragment_s520.instance) {
                            DjmPhyFragment_s520.instance.handler.sendEmptyMessage(0x60015);
                        }
                    } else if ("01".equalsIgnoreCase(status)) {
                        if (null != DjmPhyFragment_s520.instance) {
                            DjmPhyFragment_s520.instance.handler.sendEmptyMessage(0x60016);
                        }
                    }
                }

            }

        } catch (Exception e) {
            // This catches substring range errors on short frames and anything the hex parser or
            // handlers throw; the frame is abandoned without any UI notification.
            e.printStackTrace();
            return;
        }
    }
}
