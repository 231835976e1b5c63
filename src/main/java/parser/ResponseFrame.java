/*
 * Checks a device reply given as hex text and turns it into an immutable command and value pair.
 * The pair is handed to a FrameListener rather than returned.
 */
package parser;

import util.ChecksumCalc;
import util.HexParser;

/**
 * One checked device frame: the command byte (byte 7) and its data as a decimal string.
 */
public class ResponseFrame {

    private final String command;
    private final String value;

    private ResponseFrame(String command, String value) {
        this.command = command;
        this.value = value;
    }

    public String getCommand() {
        return command;
    }

    public String getValue() {
        return value;
    }

    /**
     * Checks length and CRC as the other parsers do and hands a good frame to the listener.
     * Example: 55AA060001330118 0C + CRC gives command "18" and value "12". Bad or malformed
     * frames are dropped.
     */
    public static void parse(String hex, FrameListener listener) {
        ResponseFrame frame;
        try {
            hex = hex.replace(" ", "");
            // Four header digits, two length digits and four CRC digits make the 10, so a length
            // byte of 06 gives 22 digits.
            int len = HexParser.hexToInt(hex.substring(4, 6)) * 2 + 10;
            // The CRC covers the length byte through the data. The compare is case-sensitive, so
            // lowercase checksum digits get the frame dropped.
            if (hex.length() != len || !hex.substring(len - 4).equals(ChecksumCalc.calcCrc(hex.substring(4, len - 4)))) {
                return;
            }
            // A frame with no data bytes leaves an empty string here, which fails to parse, so it
            // is dropped too.
            frame = new ResponseFrame(hex.substring(14, 16), String.valueOf(HexParser.hexToLong(hex.substring(16, len - 4))));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Called outside the try, so an exception thrown by the listener is not swallowed.
        listener.onFrame(frame);
    }
}
