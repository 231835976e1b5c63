/*
 * Builds 13-byte output commands for K66. Each public builder fills one command code and two
 * values into the fixed frame in build, which adds the CRC. Every number is cut to its low byte on
 * the way in.
 */
package command;

import java.util.Arrays;

import util.ByteUtils;
import util.ChecksumCalc;

/**
 * K66 output commands. Every frame is 55 AA, length 08, body 00 01 32 01 CMD CHANNEL V1 V2, then
 * the CRC of length byte and body (high byte first).
 */
public class K66Command {

    public static final byte CMD_SWITCH = 0x02;
    public static final byte CMD_WAVEFORM = 0x03;
    public static final byte CMD_LEVEL = 0x04;

    /**
     * Channel id as a bit mask: 1 gives 0x01, 6 gives 0x20.
     */
    public static int encodeChannel(int channelId) {
        // Only ids 1 to 8 survive the later byte cast: 3 gives 0x04, while 9 gives 0x100, which
        // becomes 0.
        return 1 << (channelId - 1);
    }

    public static byte[] buildWaveform(int channel, int waveform) {
        return build(CMD_WAVEFORM, channel, waveform, 0);
    }

    public static byte[] buildLevel(int channel, int strength, int stall) {
        return build(CMD_LEVEL, channel, strength, stall);
    }

    /**
     * on is 1 to start output and 0 to stop it.
     */
    public static byte[] buildSwitch(int channel, int on) {
        return build(CMD_SWITCH, channel, on, 0);
    }

    private static byte[] build(byte command, int channel, int value1, int value2) {
        // The last two zeros hold the CRC slots that build fills in below.
        byte[] frame = {0x55, (byte) 0xAA, 0x08, 0x00, 0x01, 0x32, 0x01, command,
                (byte) channel, (byte) value1, (byte) value2, 0, 0};
        // Bytes 2 to 10, the length and the eight body bytes, are turned into a hex string;
        // calcCrc's answer is then read back as base-16 text.
        int crc = Integer.parseInt(ChecksumCalc.calcCrc(ByteUtils.bytesToString(Arrays.copyOfRange(frame, 2, 11))), 16);
        // High byte goes into index 11 and low byte into index 12, matching the high-first order
        // described above.
        frame[11] = (byte) (crc >> 8);
        frame[12] = (byte) crc;
        return frame;
    }
}
