/*
 * Encodes text as an Aztec barcode with the ZXing encoder and scales the symbol into a BitMatrix
 * at least as large as requested. encode reads optional hints for charset, error-correction
 * percentage and layer count, which default to ISO-8859-1, 33 and 0. encodeInternal then encodes
 * the bytes, and toScaledMatrix enlarges each module by a whole-number factor and centers the
 * result.
 */
package app.aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

public final class AztecWriter implements Writer {

	/**
	 * Rejects every format except AZTEC. contents is converted with the chosen charset, so
	 * characters outside it are replaced before encoding.
	 */
	private static BitMatrix encodeInternal(String contents, BarcodeFormat format, int width, int height, Charset charset, int errorCorrectionLevel, int layers) {
		if (format != BarcodeFormat.AZTEC) {
			throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
		}
		AztecCode aztec = Encoder.encode(contents.getBytes(charset), errorCorrectionLevel, layers);
		return toScaledMatrix(aztec, width, height);
	}

	/**
	 * The output is never smaller than the symbol, and the scale is the largest whole number that
	 * fits both axes, so the leftover pixels become equal margins. A 23x23 symbol in 100x100 gives
	 * scale 4, 92 pixels of code and a padding of 4 on each side.
	 */
	private static BitMatrix toScaledMatrix(AztecCode aztec, int width, int height) {
		BitMatrix aztecOutput = aztec.getMatrix();
		if (aztecOutput == null) {
			throw new IllegalStateException();
		}
		int aztecWidth = aztecOutput.getWidth();
		int aztecHeight = aztecOutput.getHeight();
		int outputWidth = Math.max(width, aztecWidth);
		int outputHeight = Math.max(height, aztecHeight);
		int scale = Math.min(outputWidth / aztecWidth, outputHeight / aztecHeight);
		
		int leftPadding = (outputWidth - aztecWidth * scale) / 2;
		int topPadding = (outputHeight - aztecHeight * scale) / 2;

		BitMatrix output = new BitMatrix(outputWidth, outputHeight);
		int outputY = topPadding;
		for (int inputY = 0; inputY < aztecHeight; ++inputY, outputY += scale) {
			int outputX = leftPadding;
			for (int inputX = 0; inputX < aztecWidth; ++inputX, outputX += scale) {
				if (aztecOutput.get(inputX, inputY)) {
					output.setRegion(outputX, outputY, scale, scale);
				}
			}
		}
		return output;
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
		return encode(contents, format, width, height, null);
	}

	/**
	 * Hint values are read through toString, so strings and numbers both work; a non-numeric
	 * ERROR_CORRECTION or AZTEC_LAYERS value throws NumberFormatException. Layers 0 lets the
	 * encoder choose the symbol size.
	 */
	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
			Map<EncodeHintType,?> hints) {
		Charset charset = StandardCharsets.ISO_8859_1;
		int eccPercent = 33;
		int layers = 0;
		if (hints != null) {
			if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
				charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
			}
			if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
				eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
			}
			if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
				layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
			}
		}
		return encodeInternal(contents, format, width, height, charset, eccPercent, layers);
	}

}
