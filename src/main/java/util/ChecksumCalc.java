/*
 * Computes the CRC that ResponseFrame compares against a frame's last four hex digits.
 */
package util;

public class ChecksumCalc {

    /** CRC-16/MODBUS of the bytes the hex string holds, as four uppercase digits, high byte first. */
    public static String calcCrc(String hex) {
        int crc = 0xFFFF;
        // Reads two digits per step. A trailing odd digit is ignored, and a non-hex pair throws
        // NumberFormatException.
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            crc ^= Integer.parseInt(hex.substring(i, i + 2), 16);
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return String.format("%04X", crc);
    }
}
