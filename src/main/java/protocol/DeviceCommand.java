/*
 * Holds the fixed byte frame that asks the device for its software version.
 */
package protocol;

public class DeviceCommand {

    /**
     * Asks the device for its software version; the reply carries command 18.
     */
    public static final byte[] QUERY_VERSION = {0x55, (byte) 0xAA, 0x05, 0x00, 0x01, 0x33, 0x01, 0x18, 0x27, (byte) 0xF0};
}
