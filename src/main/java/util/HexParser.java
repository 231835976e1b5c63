/*
 * Parses hex text to numbers and prints bytes as spaced hex; ResponseFrame strips those spaces
 * before parsing.
 */
package util;

public class HexParser {

    public static int hexToInt(String hex) {
        // Throws NumberFormatException on non-hex text; FF gives 255.
        return Integer.parseInt(hex, 16);
    }

    public static long hexToLong(String hex) {
        return Long.parseLong(hex, 16);
    }

    /** Uppercase hex, each byte followed by a space: "55 AA 06 ". */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }
}
