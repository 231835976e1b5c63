/*
 * Single-method listener that FrameParser calls once for each recognised frame.
 */
package app.ble;

public interface BleCallback {
    void onFrameParsed(BleData frame);
}
