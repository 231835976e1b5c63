/*
 * Validates frames received from the device as hex text and dispatches them. parseFrame strips
 * spaces, checks the length byte and the trailing CRC, then matches the frame either whole against
 * fixed strings or by its first eight bytes. Decoded values are written into fields of the static
 * DjmX2JbsPhyFragment.instance, or into PrefsStore for the version. Only then is an empty message
 * posted to the handler, so the handler reads fields that are already set. Each notification is
 * skipped when its target instance is null, and any exception during parsing is printed and
 * swallowed.
 */
package app.protocol;

import com.dj.djmclient.ui.setting.activity.DjmAboutActivity;
import com.dj.djmclient.ui.x2jbs.fragment.DjmX2JbsPhyFragment;

import util.ChecksumCalc;
import util.LogUtil;
import util.HexParser;
import util.PrefsStore;

public class FrameParser {


	/**
	 * Takes one frame as hex characters, with or without spaces; it reports results only through
	 * side effects.
	 */
	public static void parseFrame(String strData) {
		// Spaces are removed first so that every offset below counts exactly two characters per
		// byte.
		strData = strData.replace(" ","");
		try {
			// Fewer than six characters cannot hold the length byte at offsets 4 to 6; returning
			// here keeps substring from throwing.
			if(strData.length() - 4 < 2) {
				// 长度不够
				return;
			}
			String lenHex = strData.substring(4, 6); //长度
			// Expected character count is the length byte times two plus ten. For example, length
			// byte 06 in 55AA06000632010201D86A gives 6*2+10 = 22, exactly that frame's length.
			int totalLen =  HexParser.hexToInt(lenHex) * 2 + 10;

			// A frame whose length disagrees is dropped silently, including two frames joined in
			// one string.
			if(strData.length() != totalLen) {
				return;
			}
			String crc = strData.substring(strData.length()-4, strData.length());
			// The CRC covers everything from the length byte up to, but not including, the last
			// four characters; the first two bytes are excluded.
			String expectedCrc = ChecksumCalc.calcCrc(strData.substring(4, strData.length()-4));

			// The comparison is case-sensitive, so the received CRC must use the same letter case
			// that ChecksumCalc.calcCrc returns.
			if(!crc.equals(expectedCrc)) {
				LogUtil.d("TAG", "------------ CRC校验出错");
				return;
			}

			// CRC完全正确，才开始解析
			{
				// Branches are tested in order. Whole-frame matches come first, and the last eight
				// of these are recognised but cause no action. Prefix matches on the first sixteen
				// characters follow. A frame under sixteen characters that matches no whole string
				// makes substring throw, which the outer catch prints.
				LogUtil.d("TAG", "要解析的数据：" + strData);

				// 【收到】【开始】【数据】

				if("55 AA 06 00 06 32 01 02 01 D8 6A".replace(" ","").equals(strData)) {
					LogUtil.d("TAG", "收到 响应的开始命令：" + strData);
					// The handler receives only a message code; when no fragment instance exists,
					// the event is lost.
					if(DjmX2JbsPhyFragment.instance != null)
						DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393217);

				} else if("55 AA 06 00 06 32 02 02 01 D8 9A".replace(" ","").equals(strData)) {
					LogUtil.d("TAG", "收到 开始命令：" + strData);
					if(DjmX2JbsPhyFragment.instance != null)
						DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393218);

				}else if("55 AA 06 00 06 32 01 02 00 18 AB".replace(" ","").equals(strData)) {//响应的暂停命令
					LogUtil.d("TAG", "收到 响应的暂停命令：" + strData);
					if(DjmX2JbsPhyFragment.instance != null)
						DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393219);
				} else if("55 AA 06 00 06 32 02 02 00 18 5B".replace(" ","").equals(strData)) {//暂停命令
					LogUtil.d("TAG", "收到 暂停命令：" + strData);
					if(DjmX2JbsPhyFragment.instance != null)
						DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393220);

				} else if("55 AA 06 00 06 32 02 39 01 E8 89".replace(" ","").equals(strData)) {
					// 以下几条命令不做处理
				} else if("55 AA 06 00 06 32 02 39 00 28 48".replace(" ","").equals(strData)) {
				} else if("55 AA 06 00 06 32 02 3A 01 18 89".replace(" ","").equals(strData)) {
				} else if("55 AA 06 00 06 32 02 3A 00 D8 48".replace(" ","").equals(strData)) {
				} else if("55 AA 06 00 06 32 02 3B 01 88 88".replace(" ","").equals(strData)) {
				} else if("55 AA 06 00 06 32 02 3B 00 48 49".replace(" ","").equals(strData)) {
				} else if("55 AA 06 00 06 32 02 3C 01 B8 8A".replace(" ","").equals(strData)) {
				} else if("55 AA 06 00 06 32 02 3C 00 78 4B".replace(" ","").equals(strData)) {
				} else if("55AA060006320201".equalsIgnoreCase(strData.substring(0,16)) || "55AA060006310201".equalsIgnoreCase(strData.substring(0,16))) {
					// 【是否开启】
					if("00".equalsIgnoreCase(strData.substring(16, 18))) {
						// Two prefixes differing only in the seventh byte, 32 or 31, are handled
						// alike. The flag at characters 16 to 18 is 00 or 01, and any other value
						// posts nothing.
						LogUtil.d("TAG", "================================= 设备未开启 =============================");
						if(DjmX2JbsPhyFragment.instance != null)
							DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393241);
					} else if("01".equalsIgnoreCase(strData.substring(16, 18))) {
						LogUtil.d("TAG", "================================= 设备已开启 =============================");
						if(DjmX2JbsPhyFragment.instance != null)
							DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393248);
					}
				} else if("55AA090006320208".equalsIgnoreCase(strData.substring(0,16))) {
					// 【温度】

					if("0A".equalsIgnoreCase(strData.substring(16, 18))) {
						// The byte at characters 16 to 18 picks handle A (0A) or B (0B). The
						// temperature is the single byte at characters 22 to 24, so the two bytes
						// in between are skipped.
						String hex = strData.substring(22,24);
						if(DjmX2JbsPhyFragment.instance != null) {
							// The field is written before the message is posted so the handler
							// sees the new value.
							DjmX2JbsPhyFragment.instance.temperatureA = HexParser.hexToInt(hex);

							LogUtil.d("TAG", "================================= 手柄 A 的温度 ============================="
									+ DjmX2JbsPhyFragment.instance.temperatureA);

							DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393224);
						}
					}
					if("0B".equalsIgnoreCase(strData.substring(16, 18))) {
						String hex = strData.substring(22,24);
						if(DjmX2JbsPhyFragment.instance != null) {
							DjmX2JbsPhyFragment.instance.temperatureB = HexParser.hexToInt(hex);

							LogUtil.d("TAG", "================================= 手柄 B 的温度 ============================="
									+ DjmX2JbsPhyFragment.instance.temperatureB);

							DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393225);
						}
					}
				}else if("55AA080006330118".equalsIgnoreCase(strData.substring(0,16))) {
					// Three version bytes follow the prefix, and each is shown divided by ten.
					// Bytes 0B 14 05 become 11, 20 and 5, stored as "1.1 - 2.0 - 0.5".
					String versionMajor = strData.substring(16, 18);
					String versionMinor = strData.substring(18, 20);
					String versionRevision = strData.substring(20, 22);

					// Integer.parseInt throws on a non-hex byte, which ends parsing in the outer
					// catch before anything is stored.
					int major = Integer.parseInt(versionMajor, 16);
					int minor = Integer.parseInt(versionMinor, 16);
					int revision = Integer.parseInt(versionRevision, 16);
					String version = major / 10.0 + " - " + minor / 10.0 + " - " + revision / 10.0;

					// Stored under software_version before either screen is notified, so both can
					// read it from PrefsStore.
					PrefsStore.put("software_version",version);	// 下位机的版本号
					LogUtil.d("TAG", "================================= "
							+ " jbs 收到下位机版本号 ============================="  + version);

					if(DjmAboutActivity.instance != null) {
						DjmAboutActivity.instance.handler.sendEmptyMessage(0x70002);
					}

					if(DjmX2JbsPhyFragment.instance != null) {
						DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(0x60022);
					}
				}else if("55AA060006320222".equalsIgnoreCase(strData.substring(0,16))) {
					// 【手柄A连接状态】
					if("01".equalsIgnoreCase(strData.substring(16, 18))){
						// Connection state uses 01 for connected and 00 for not, and other values
						// post nothing. Handle B below uses the same layout with its own codes.
						LogUtil.d("TAG", "================================= A 手柄已连接 =============================");
						if(DjmX2JbsPhyFragment.instance != null)
							DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(0x60011);
					}else if("00".equalsIgnoreCase(strData.substring(16, 18))){
						LogUtil.d("TAG", "================================= A 手柄未连接 =============================");
						if(DjmX2JbsPhyFragment.instance != null)
							DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(0x60012);
					}
				}else if("55AA060006320223".equalsIgnoreCase(strData.substring(0,16))) {
					// 【手柄B连接状态】
					if("01".equalsIgnoreCase(strData.substring(16, 18))){
						LogUtil.d("TAG", "================================= B 手柄已连接 =============================");
						if(DjmX2JbsPhyFragment.instance != null)
							DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(0x60013);
					}else if("00".equalsIgnoreCase(strData.substring(16, 18))){
						LogUtil.d("TAG", "================================= B 手柄未连接 =============================");
						if(DjmX2JbsPhyFragment.instance != null)
							DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(0x60014);
					}
				} else if("55AA060006320224".equalsIgnoreCase(strData.substring(0,16))) {
					// 【频率】

					String hex = strData.substring(16,18);
					// Frequency here and intensity below each take the single byte directly after
					// the prefix.
					if(DjmX2JbsPhyFragment.instance != null) {
						DjmX2JbsPhyFragment.instance.frequency = HexParser.hexToInt(hex);

						LogUtil.d("TAG", "================================= 频率 ============================="
								+ DjmX2JbsPhyFragment.instance.frequency);

						DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393221);

					}
				} else if("55AA060006320225".equalsIgnoreCase(strData.substring(0,16))) {
					// 【强度】

					String hex = strData.substring(16,18);
					if(DjmX2JbsPhyFragment.instance != null) {
						DjmX2JbsPhyFragment.instance.intensity = HexParser.hexToInt(hex);

						LogUtil.d("TAG", "================================= 强度 ============================="
								+ DjmX2JbsPhyFragment.instance.intensity);

						DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393222);

					}
				} else if("55AA080006320226".equalsIgnoreCase(strData.substring(0,16))) {
					// 【已用次数】
					String hex = strData.substring(16,22) ;
					// The used count is three bytes read as one number from characters 16 to 22.
					// It is logged even when no fragment exists, but stored only when one does.
					long count = HexParser.hexToLong(hex);

					LogUtil.d("TAG", "================================= 已用次数 ========================="
							+ count);
					if(DjmX2JbsPhyFragment.instance != null) {
						DjmX2JbsPhyFragment.instance.usedCount = count;
						DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393223);
					}

				} else if("55AA0A0006320234".equalsIgnoreCase(strData.substring(0,16))) {

					if("0A".equalsIgnoreCase(strData.substring(16, 18))) {
						// 【A 手柄的已用次数】
						String hex = strData.substring(18, 18 + 8);

						// Per-handle counts take the four bytes after the 0A or 0B selector and
						// are stored without posting any handler message.
						long count = HexParser.hexToLong(hex);
						if(DjmX2JbsPhyFragment.instance != null) {
							DjmX2JbsPhyFragment.instance.countA = count;
							LogUtil.d("TAG", "================================= 手柄 A 的次数 ============================="
									+ DjmX2JbsPhyFragment.instance.countA);
						}
					} else if("0B".equalsIgnoreCase(strData.substring(16, 18))) {
						// 【B 手柄的已用次数】
						String hex = strData.substring(18, 18 + 8);

						long count = HexParser.hexToLong(hex);
						if(DjmX2JbsPhyFragment.instance != null) {
							DjmX2JbsPhyFragment.instance.countB = count;
							LogUtil.d("TAG", "================================= 手柄 B 的次数 ============================="
									+ DjmX2JbsPhyFragment.instance.countB);
						}
					}
				} else if("55AA070006320236".equalsIgnoreCase(strData.substring(0,16))) {
					if("0A".equalsIgnoreCase(strData.substring(16, 18))){
						// 【A 手柄的风扇】
						if("01".equalsIgnoreCase(strData.substring(18, 20))) {
							// The selector at characters 16 to 18 picks the handle, and the byte
							// at 18 to 20 is 01 for fan on or 00 for fan off; other values post
							// nothing.
							LogUtil.d("TAG", "================================= 手柄 A 的风扇开 =============================");

							if(DjmX2JbsPhyFragment.instance != null)
								// 风扇开
								DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393237);
						}else if("00".equalsIgnoreCase(strData.substring(18, 20))){
							LogUtil.d("TAG", "================================= 手柄 A 的风扇关 =============================");

							if(DjmX2JbsPhyFragment.instance != null)
								// 风扇关
								DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393238);
						}

					}else if("0B".equalsIgnoreCase(strData.substring(16, 18))){
						// 【B 手柄的风扇】
						if("01".equalsIgnoreCase(strData.substring(18, 20))) {
							LogUtil.d("TAG", "================================= 手柄 B 的风扇开 =============================");
							if(DjmX2JbsPhyFragment.instance != null)
								// 风扇开
								DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393749);
						}else if("00".equalsIgnoreCase(strData.substring(18, 20))){
							LogUtil.d("TAG", "================================= 手柄 B 的风扇关 =============================");
							if(DjmX2JbsPhyFragment.instance != null)
								// 风扇关
								DjmX2JbsPhyFragment.instance.handler.sendEmptyMessage(393750);
						}

					}
				}
			}
		} catch (Exception e) {
			// Any parse failure, such as Integer.parseInt rejecting a byte or a substring reaching
			// past the end, is printed and the frame is discarded.
			e.printStackTrace();
		}
	}

}
