/*
 * Reads a width by height window out of the luminance bytes at the start of a camera frame, one
 * row at a time or all at once, without copying the frame itself.
 */
package scan;

import com.google.zxing.LuminanceSource;

/**
 * A zxing luminance source over the Y plane of a YUV (NV21) frame, cropped to a rectangle.
 */
public class YuvLuminanceSource extends LuminanceSource {

    private final byte[] yuv;
    private final int dataWidth;
    private final int left;
    private final int top;

    public YuvLuminanceSource(byte[] yuv, int dataWidth, int dataHeight, int left, int top, int width, int height) {
        super(width, height);
        this.yuv = yuv;
        this.dataWidth = dataWidth;
        this.left = left;
        this.top = top;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        // A caller's buffer is reused when it is long enough.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y starts at (y + top) * dataWidth + left. With dataWidth 640, left 100 and top 50,
        // row 0 starts at byte 32100. The window must lie inside the frame, or the copy throws.
        System.arraycopy(yuv, (y + top) * dataWidth + left, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        byte[] matrix = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(yuv, (y + top) * dataWidth + left, matrix, y * width, width);
        }
        return matrix;
    }
}
