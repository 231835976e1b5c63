/*
 * Checks that MaxiCodeReader turns a rendered MaxiCode symbol back into its text with the MAXICODE
 * format, and throws NotFoundException on a blank image. image() takes okapibarcode's hexagon
 * centres, snaps each one to a grid row and column, and paints a square block for it.
 */
package app.maxicode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

import java.util.Arrays;

import uk.org.okapibarcode.backend.MaxiCode;
import uk.org.okapibarcode.graphics.Hexagon;

public class MaxiCodeReaderTest {

    /** 300x330 px image of a MaxiCode drawn by okapibarcode: 10x10 px per module, odd rows 5 px right. */
    private static BinaryBitmap image(String text) {
        int[] pixels = new int[300 * 330];
        // Starts all white, so a null text yields a blank image for the not-found case.
        Arrays.fill(pixels, 0xFFFFFFFF);
        if (text != null) {
            MaxiCode symbol = new MaxiCode();
            symbol.setMode(4);
            symbol.setContent(text);
            for (Hexagon h : symbol.getHexagons()) {
                // Turns a centre height into a row index, e.g. centreY 1.43 gives row 0 and 3.565
                // gives row 1.
                int row = (int) Math.round((h.centreY - 1.43) / 2.135);
                // Odd rows carry an extra 1.23 in x, which is removed before dividing: centreX
                // 1.23 on row 0 and 2.46 on row 1 both give column 0.
                int col = (int) Math.round((h.centreX - 1.23 - (row & 1) * 1.23) / 2.46);
                for (int y = row * 10; y < row * 10 + 10; y++) {
                    // The start index is y*300 plus the column's pixel offset plus 5 on odd rows,
                    // so the module at row 1, column 2 covers x 25..34 on pixel rows 10..19.
                    Arrays.fill(pixels, y * 300 + col * 10 + (row & 1) * 5, y * 300 + col * 10 + (row & 1) * 5 + 10, 0xFF000000);
                }
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 330, pixels)));
    }

    @Test
    public void decodesMaxiCodeImageToItsText() throws Exception {
        Result result = new MaxiCodeReader().decode(image("Hello MaxiCode 123"));
        assertEquals("Hello MaxiCode 123", result.getText());
        assertEquals(BarcodeFormat.MAXICODE, result.getBarcodeFormat());
    }

    @Test(expected = NotFoundException.class)
    public void emptyImageIsNotFound() throws Exception {
        new MaxiCodeReader().decode(image(null));
    }
}
