/*
 * Decodes one MaxiCode symbol. It samples a fixed 30 by 33 grid over the bounding box of all dark
 * pixels and hands that grid to zxing's MaxiCode Decoder. No finder pattern is located, so any
 * stray dark pixels in the image widen the box that the grid is stretched over. The result carries
 * no points.
 */
package app.maxicode;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

/**
 * 这个实现无法检测和解码多个MaxiCode图像，
 * 在给定图像中只识别一个条形码。
 */
public final class MaxiCodeReader
		implements Reader {

	/**
	 * Shared empty array, because grid sampling yields no symbol coordinates to report.
	 */
	private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

	private final Decoder decoder = new Decoder();

	@Override
	public Result decode(BinaryBitmap image)
			throws ChecksumException, FormatException, NotFoundException {
		return decode(image, null);
	}

	/**
	 * 定位并解码MaxiCode，如果没有检测到MaxiCode或无法解码，则抛出异常。
	 *
	 * @param image <code>图像</code>包含MaxiCode
	 * @param hints 解码提示
	 * @return 包含解码数据的结果
	 */

	@Override
	public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
			throws ChecksumException, FormatException, NotFoundException {

		// 采样得到的矩阵是30x33。
		BitMatrix matrix = sampleGrid(image.getBlackMatrix());
		//对矩阵进行解码
		DecoderResult decoderResult = decoder.decode(matrix, hints);
		Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), NO_POINTS,
				BarcodeFormat.MAXICODE);

		String ecLevel = decoderResult.getECLevel();
		if (ecLevel != null) {
			result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}

		return result;
	}

	@Override
	public void reset() {
	}

	/**
	 * 在图像的包围矩形内采样一个30x33的位网格。
	 */
	private static BitMatrix sampleGrid(BitMatrix image)
			throws NotFoundException {
		// Null means the image has no dark pixel at all, which is reported as NotFoundException.
		int[] enclosingRectangle = image.getEnclosingRectangle();
		if (enclosingRectangle == null) {
			throw NotFoundException.getNotFoundInstance();
		}

		int left = enclosingRectangle[0];
		int top = enclosingRectangle[1];
		int width = enclosingRectangle[2];
		int height = enclosingRectangle[3];
		// 网格宽30，高33
		BitMatrix bits = new BitMatrix(30, 33);
		for (int y = 0; y < 33; y++) {
			// Each sample falls at a cell centre. For width 300 and height 330, row 0 uses iy =
			// top + 165/33 = top + 5. Column 0 uses ix = left + 150/30 = left + 5 on even rows,
			// and left + (150 + 150)/30 = left + 10 on odd rows.
			int iy = top + (y * height + height / 2) / 33;
			for (int x = 0; x < 30; x++) {
				// 奇数行向右偏移半个模块
				int ix = left +
						(x * width + width / 2 + (y & 0x01) * width / 2) / 30;
				if (image.get(ix, iy)) {
					bits.set(x, y);
				}
			}
		}
		return bits;
	}

}
