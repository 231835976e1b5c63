/*
 * Renders bytes as continuous uppercase hex, two digits per byte, so 0xAA gives AA.
 */
package util;

public class ByteUtils {

    /** Uppercase hex with no spaces: "55AA06". */
    public static String bytesToString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
