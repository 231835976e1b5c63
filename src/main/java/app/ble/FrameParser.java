package app.ble;

import android.text.TextUtils;
import android.util.Log;

import util.ByteUtils;

/**
 * Splits incoming hex text on the 55AA header and passes each frame to parseFrame. The tail is
 * static, so every caller shares one pending value.
 */
public class FrameParser {
    private static String pending;

    /**
     * split drops the delimiter, so 55AA is put back before parsing. A chunk that starts with 55AA
     * yields an empty first segment, which is skipped; one that ends with 55AA leaves an empty tail,
     * so the next chunk's leading segment is parsed as a frame of its own.
     */
    public static void onBytes(byte[] data, BleCallback callback) {
        String hex = ByteUtils.bytesToString(data);
        String[] frameArray = hex.split("55AA", -1);
        if (frameArray.length > 0) {
            // 第一段可能是上一次末尾未接收完全的帧的剩余部分，需要与上次保存的末尾拼接后单独处理
            String startFrameData = frameArray[0];
            // The leading segment is parsed only when it is non-empty and a tail was saved.
            // Otherwise it is not parsed.
            if (!TextUtils.isEmpty(startFrameData) && pending != null) {
                startFrameData = "55AA" + pending + startFrameData;
                parseFrame(startFrameData, callback);
            }
            for (int i = 1; i < frameArray.length; i++) {
                String frame = frameArray[i];
                // 将其余的数据进行处理
                frame = "55AA" + frame;
                parseFrame(frame, callback);
            }
            // The last segment is always saved as the tail for the next call, whether or not it
            // was already parsed above. With no 55AA in the chunk, the whole chunk is saved.
            pending = frameArray[frameArray.length - 1];
        }
    }

    private static void parseFrame(String frame, BleCallback callback) {
        Log.i("checkBleString", "data:" + frame);
        // Frames are matched on a 16-character prefix. Characters 16 and 17 hold one hex byte, so
        // values are 0 to 255. The length check of 22 keeps substring in bounds.
        if (frame.length() >= 22 && frame.substring(0, 16).equalsIgnoreCase("55AA060011330118")) {
            String weightStr = frame.substring(16, 18);
            int weight = Integer.parseInt(weightStr, 16);
            // The byte is in tenths, so "2D" = 45 gives "4.5".
            double kg = weight / 10.0;
            BleData data = new BleData();
            data.setReading("" + kg);
            callback.onFrameParsed(data);
        } else if (frame.length() >= 22 && frame.substring(0, 16).equalsIgnoreCase("55AA060011310105")) {
            String progressStr = frame.substring(16, 18);
            int progress = Integer.parseInt(progressStr, 16);
            BleData data = new BleData();
            data.setLevel(progress);
            callback.onFrameParsed(data);
        } else if (frame.length() >= 22 && frame.substring(0, 16).equalsIgnoreCase("55AA060011330106")) {
            String progressStr = frame.substring(16, 18);
            int progress = Integer.parseInt(progressStr, 16);
            BleData data = new BleData();
            data.setLevel(progress);
            callback.onFrameParsed(data);
        } else if (frame.equalsIgnoreCase("55AA060011320208017BE8")) {
            BleData data = new BleData();
            data.setReady(true);
            callback.onFrameParsed(data);
        } else if (frame.length() >= 22 && frame.substring(0, 16).equalsIgnoreCase("55AA060011330109")) {
            String tempStr = frame.substring(16, 18);
            int temp = Integer.parseInt(tempStr, 16);
            BleData data = new BleData();
            data.setTemperature(temp);
            Log.i("checkBleString", "wendu-----" + temp);
            callback.onFrameParsed(data);
        } else if (frame.equalsIgnoreCase("55AA06001132020800BB29")) {
            BleData data = new BleData();
            data.setReady(true);
            callback.onFrameParsed(data);
        } else if (frame.equalsIgnoreCase("55AA060011310102019F1E")) {
            BleData data = new BleData();
            data.setStartFlag(true);
            callback.onFrameParsed(data);
        } else if (frame.equalsIgnoreCase("55AA060011310102005FDF")) {
            BleData data = new BleData();
            data.setStopFlag(true);
            callback.onFrameParsed(data);
        }
    }
}
